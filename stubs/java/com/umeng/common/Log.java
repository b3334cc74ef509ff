// Stand-in for the UMeng common library's log switch (com.umeng.common.Log). Not UMeng's code:
// only the flag the app sets.
package com.umeng.common;

public class Log {

	/** Whether the UMeng stand-ins should log; the app sets it, nothing reads it. */
	public static boolean LOG = false;
}
