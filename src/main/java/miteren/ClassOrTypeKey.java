package miteren;

import java.util.ArrayList;
import java.util.List;

/**
 * This takes one of two forms. The cache-key form prints "C:" and leaves the other fields null.
 * The class/member form prints "T:" and carries a descriptors list.
 */
public final class ClassOrTypeKey {

    public ClassOrTypeKey(String className, String memberName) {
        // Each key gets its own mutable descriptors list.
        this(className, memberName, new ArrayList());
    }

    private ClassOrTypeKey(String className, String memberName, List descriptors) {
        this.className = className;
        this.memberName = memberName;
        this.cacheKey = null;
        this.descriptors = descriptors;
    }

    public ClassOrTypeKey() {
        this(null, null);
    }

    /**
     * A null cacheKey here prints as "T:null:null:null".
     */
    public ClassOrTypeKey(String cacheKey) {
        this.className = null;
        this.memberName = null;
        this.cacheKey = cacheKey;
        this.descriptors = null;
    }

    public final String toString() {
        if (this.cacheKey != null)
            return "C:" + this.cacheKey;
        else return
                "T:" + this.className + ":" + this.memberName + ":" + this.descriptors;
    }


    public final String className;


    public final String memberName;
    public final String cacheKey;
    public final List descriptors;
}
