package miteren;

import java.util.ArrayList;
import java.util.List;

/**
 * This takes one of two forms. The plain text form prints "C:" and leaves the other fields null.
 * The tag form prints "T:" and carries a descriptors list of child nodes.
 */
public final class ClassOrTypeKey {

    public ClassOrTypeKey(String name, String param) {
        // Each tag gets its own mutable descriptors list.
        this(name, param, new ArrayList());
    }

    private ClassOrTypeKey(String name, String param, List children) {
        this.className = name;
        this.memberName = param;
        this.cacheKey = null;
        this.descriptors = children;
    }

    public ClassOrTypeKey() {
        this(null, null);
    }

    /**
     * A null text here prints as "T:null:null:null".
     */
    public ClassOrTypeKey(String text) {
        this.className = null;
        this.memberName = null;
        this.cacheKey = text;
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
