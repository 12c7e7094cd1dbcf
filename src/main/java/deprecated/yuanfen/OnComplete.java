/*
 * Callback that receives a list of strings when an operation finishes.
 */
package deprecated.yuanfen;

import java.util.List;

public interface OnComplete {
    public abstract void onComplete(List<String> result);
}
