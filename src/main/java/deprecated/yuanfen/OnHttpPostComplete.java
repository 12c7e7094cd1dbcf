/*
 * Callback given to HttpPostTask, which receives the POST result as one string.
 */
package deprecated.yuanfen;

public interface OnHttpPostComplete {
    public abstract void onComplete(String result);
}
