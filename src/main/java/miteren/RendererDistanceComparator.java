/*
 * Orders WorldRenderers for sorting: those with field_78927_l false come before those with it
 * true. When the viewer is above the provider's cutoffY, renderers whose field_78920_d lies more
 * than 16 below it come first. Remaining ties sort by func_78912_a descending.
 */
package miteren;

import java.util.Comparator;

import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.entity.Entity;

public final class RendererDistanceComparator implements Comparator {

    public RendererDistanceComparator(Entity viewer) {
        this.viewer = viewer;
        this.cutoffY = viewer.field_70170_p.field_73011_w.func_76557_i();
        this.aboveCutoff = viewer.field_70163_u > this.cutoffY;
    }

    public final int compare(Object a, Object b) {
        WorldRenderer wa = (WorldRenderer) a;
        WorldRenderer wb = (WorldRenderer) b;

        if (wa.field_78927_l) {
            if (!wb.field_78927_l)
                return 1;
        } else if (wb.field_78927_l)
            return -1;

        if (this.aboveCutoff) {
            boolean belowA, belowB;
            // The non-short-circuit & evaluates both assignments, so belowA and belowB are both
            // set for the next test. With cutoffY 64 the threshold is 48, so a value of 32 counts
            // as below.
            if ((belowA = wa.field_78920_d < this.cutoffY - 16) == false &
                    (belowB = wb.field_78920_d < this.cutoffY - 16) == true)
                return 1;
            if (belowA != false & belowB == false)
                return -1;
        }

        // Arguments are swapped, so larger func_78912_a values sort first.
        return
                Float.compare(wb.func_78912_a(this.viewer), wa.func_78912_a(this.viewer));
    }


    private Entity viewer;
    private int cutoffY;
    private boolean aboveCutoff;
}
