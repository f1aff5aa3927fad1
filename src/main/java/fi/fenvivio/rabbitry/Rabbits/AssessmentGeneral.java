/*
 * Holds three integer scores, r, oc and t, that default to zero; getMap returns the nonzero ones
 * keyed by field name.
 */
package fi.fenvivio.rabbitry.Rabbits;

import java.util.HashMap;

public class AssessmentGeneral {

    int oc;
    int r;
    int t;

    public int getOc() {
        return oc;
    }

    public void setOc(int oc) {
        this.oc = oc;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public AssessmentGeneral() {
        this.oc = 0;
        this.r = 0;
        this.t = 0;

    }

    /**
     * The arguments come in the order r, oc, t, which differs from the field order.
     */
    public AssessmentGeneral(int r, int oc, int t) {
        this.oc = oc;
        this.r = r;
        this.t = t;
    }

    /**
     * Only zero scores are left out and negative scores are kept, so r=-1 appears as {"r":-1}.
     */
    public HashMap<String, Integer> getMap() {
        HashMap<String, Integer> map = new HashMap<>();
        if (oc !=0)
        map.put("oc", oc);

        if (r !=0)
        map.put("r", r);

        if (t !=0)
        map.put("t", t);

        return map;
    }

}
