// Stand-in for the UMeng feedback SDK (com.umeng.fb.UMFeedbackService). Not UMeng's code: the
// feedback screen is UMeng's service, so this replacement only tells the user with a toast.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
		Toast.makeText(context, "意见反馈暂不可用", Toast.LENGTH_SHORT).show();
	}
}
