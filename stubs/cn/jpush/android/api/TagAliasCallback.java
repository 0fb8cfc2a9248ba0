package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push SDK's alias and tags result: code 0 is success, 6002 a timeout.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
