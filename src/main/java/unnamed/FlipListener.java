/*
 * Callback interface the flip animators notify; both implementations accept a null listener.
 */
package unnamed;

public interface FlipListener
{

    /**
     * 翻转动画开始
     */
    void onFlipStart();

    /**
     * 动画重复
     */
    void onFlipRepeat();

    /**
     * 动画结束
     */
    void onFlipEnd();

    /**
     * 动画取消
     */
    void onFlipCancel();

}
