/*
 * Holds nine integer scores that are zero by default, with getters and setters. getMap turns them
 * into a map keyed by field name that keeps only positive scores, so an all-zero or all-negative
 * instance yields an empty map.
 */
package fi.fenvivio.rabbitry.Rabbits;

import java.util.HashMap;
import java.util.Iterator;

public class AssessmentFurColor {
    int ao;
    int c;
    int ct;
    int dl;
    int nm;
    int oc;
    int p;
    int t;
    int uc;

    public AssessmentFurColor() {
        this.ao = 0;
        this.c = 0;
        this.ct = 0;
        this.dl= 0;
        this.nm = 0;
        this.oc =0;
        this.p = 0;
        this.t =0;
        this.uc = 0;
    }

    /**
     * The argument order differs from the field order: p, ct, c, oc, t, dl, ao, uc, nm. Swapped
     * ints still compile, so callers must pass scores in exactly this sequence.
     */
    public AssessmentFurColor(int p, int ct, int c, int oc, int t,int dl, int ao, int uc, int nm) {
        this.ao = ao;
        this.c = c;
        this.ct = ct;
        this.dl= dl;
        this.nm = nm;
        this.oc =oc;
        this.p = p;
        this.t =t;
        this.uc = uc;
    }

    public int getAo() {
        return ao;
    }

    public void setAo(int ao) {
        this.ao = ao;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public int getCt() {
        return ct;
    }

    public void setCt(int ct) {
        this.ct = ct;
    }

    public int getDl() {
        return dl;
    }

    public void setDl(int dl) {
        this.dl = dl;
    }

    public int getNm() {
        return nm;
    }

    public void setNm(int nm) {
        this.nm = nm;
    }

    public int getOc() {
        return oc;
    }

    public void setOc(int oc) {
        this.oc = oc;
    }


    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public int getUc() {
        return uc;
    }

    public void setUc(int uc) {
        this.uc = uc;
    }

    /**
     * Adds each nonzero score under its field name, then drops any entry that is not positive. For
     * example, ao=3, c=-2 and the rest 0 gives {"ao":3}.
     */
    public HashMap<String, Integer> getMap(){
        HashMap<String, Integer> map = new HashMap<>();
        if (ao !=0) {
            map.put("ao", ao);
        }

        if(c !=0)
        map.put("c", c);

        if(ct !=0)
        map.put("ct", ct);

        if(dl !=0)
        map.put("dl", dl);

        if(nm !=0)
        map.put("nm", nm);

        if(oc !=0)
        map.put("oc", oc);

        if(p !=0)
        map.put("p", p);

        if(t !=0)
        map.put("t", t);

        if(uc !=0)
        map.put("uc", uc);

        // Removal goes through the iterator because removing from the map while iterating its key
        // set would throw ConcurrentModificationException.
        for (Iterator<String> keys = map.keySet().iterator(); keys.hasNext(); ) {
            String key = keys.next();
            if (map.get(key)<=0)
                keys.remove();
        }
        return map;
    }
}
