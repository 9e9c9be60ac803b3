// Stand-in for the host's PromptWordCacheNew: the text of a resource in a given language; this stand-in holds one text per resource, so it is the given text formatted.
package kd.bos.dataentity.resource.cache;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.lang.Lang;

public class PromptWordCacheNew {
    private PromptWordCacheNew() {
    }

    public static String getPromptWord(String text, String resourceId, Lang lang, String project, Object... args) {
        return ResManager.loadKDString(text, resourceId, project, args);
    }
}
