package miteren;

import java.util.ArrayList;
import java.util.List;

/**
 * This takes one of two forms. The plain text form prints "C:" and leaves the other fields null.
 * The tag form prints "T:" and carries a list of child nodes.
 */
public final class FormatTag {

    public FormatTag(String name, String param) {
        // Each tag gets its own mutable children list.
        this(name, param, new ArrayList());
    }

    private FormatTag(String name, String param, List children) {
        this.name = name;
        this.param = param;
        this.text = null;
        this.children = children;
    }

    public FormatTag() {
        this(null, null);
    }

    /**
     * A null text here prints as "T:null:null:null".
     */
    public FormatTag(String text) {
        this.name = null;
        this.param = null;
        this.text = text;
        this.children = null;
    }

    public final String toString() {
        if (this.text != null)
            return "C:" + this.text;
        else return
                "T:" + this.name + ":" + this.param + ":" + this.children;
    }


    public final String name;


    public final String param;
    public final String text;
    public final List children;
}
