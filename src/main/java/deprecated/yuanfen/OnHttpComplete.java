/*
 * Callback given to HttpGetTask, which receives the result as a list of strings.
 */
package deprecated.yuanfen;

import java.util.List;

public interface OnHttpComplete {
    public abstract void onComplete(List<String> result);
}
