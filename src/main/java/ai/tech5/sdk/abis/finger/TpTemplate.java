/*
 * Holds twenty nullable byte-array slots, all null after the no-argument constructor.
 */
package ai.tech5.sdk.abis.finger;

public class TpTemplate {
    public byte[][] templ = new byte[20][];

    public TpTemplate() {
        this.clearTemplate();
    }

    public TpTemplate(TpTemplate tp) {
        for(int i = 0; i < 20; ++i) {
            if (tp.templ[i] != null) {
                // Allocating a fresh array for each slot means later writes to either object's
                // bytes never show in the other, while null slots stay null.
                this.templ[i] = new byte[tp.templ[i].length];
                System.arraycopy(tp.templ[i], 0, this.templ[i], 0, tp.templ[i].length);
            } else {
                this.templ[i] = null;
            }
        }

    }

    private void clearTemplate() {
        for(int i = 0; i < 20; ++i) {
            this.templ[i] = null;
        }

    }
}
