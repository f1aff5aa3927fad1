/*
 * Holds sixteen integer scores that default to zero, with a getter and setter for each. getMap
 * builds a fresh map of the nonzero scores keyed by field name, so editing the map never changes
 * the fields.
 */
package fi.fenvivio.rabbitry.Rabbits;

import java.util.HashMap;

public class AssessmentHeadBody {
    int b;
    int bs;
    int e;
    int ec;
    int fl;
    int fp;
    int h;
    int er;
    int hn;
    int l;
    int p;
    int s;
    int t;
    int tn;
    int tp;
    int tva;

    public AssessmentHeadBody() {
        this.b = 0;
        this.bs = 0;
        this.e = 0;
        this.ec = 0;
        this.fl = 0;
        this.fp = 0;
        this.h = 0;
        this.er = 0;
        this.hn = 0;
        this.l = 0;
        this.p = 0;
        this.s = 0;
        this.t = 0;
        this.tn = 0;
        this.tp = 0;
        this.tva = 0;
    }

    /**
     * The argument order differs from the field order: b, e, fl, hn, h, fp, l, p, bs, s, t, tn,
     * tp, ec, tva, er. Swapped ints still compile, so callers must match this sequence exactly.
     */
    public AssessmentHeadBody(int b, int e, int fl, int hn, int h, int fp, int l, int p, int bs, int s, int t, int tn, int tp, int ec, int tva, int er) {
        this.b = b;
        this.bs = bs;
        this.e = e;
        this.ec = ec;
        this.fl = fl;
        this.fp = fp;
        this.h = h;
        this.er = er;
        this.hn = hn;
        this.l = l;
        this.p = p;
        this.s = s;
        this.t = t;
        this.tn = tn;
        this.tp = tp;
        this.tva = tva;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    public int getBs() {
        return bs;
    }

    public void setBs(int bs) {
        this.bs = bs;
    }

    public int getE() {
        return e;
    }

    public void setE(int e) {
        this.e = e;
    }

    public int getEc() {
        return ec;
    }

    public void setEc(int ec) {
        this.ec = ec;
    }

    public int getFl() {
        return fl;
    }

    public void setFl(int fl) {
        this.fl = fl;
    }

    public int getFp() {
        return fp;
    }

    public void setFp(int fp) {
        this.fp = fp;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getHn() {
        return hn;
    }

    public void setHn(int hn) {
        this.hn = hn;
    }

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public int getT() {
        return t;
    }

    public int getEr() {
        return er;
    }

    public void setEr(int er) {
        this.er = er;
    }

    public void setT(int t) {
        this.t = t;
    }

    public int getTn() {
        return tn;
    }

    public void setTn(int tn) {
        this.tn = tn;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getTva() {
        return tva;
    }

    public void setTva(int tva) {
        this.tva = tva;
    }

    /**
     * Zero scores are left out and negative ones are kept; for example, b=4 and tva=-1 with the
     * rest 0 gives {"b":4,"tva":-1}, while a new instance gives an empty map.
     */
    public HashMap<String, Integer> getMap() {
        HashMap<String, Integer> map = new HashMap<>();
        if (b !=0)
        map.put("b", b);

        if (bs !=0)
        map.put("bs", bs);

        if (e !=0)
        map.put("e", e);

        if (ec !=0)
        map.put("ec", ec);

        if (fl !=0)
        map.put("fl", fl);

        if (fp !=0)
        map.put("fp", fp);

        if (h !=0)
        map.put("h", h);

        if (hn !=0)
        map.put("hn", hn);

        if (l !=0)
        map.put("l", l);

        if (p !=0)
        map.put("p", p);

        if (s !=0)
        map.put("s", s);

        if (t !=0)
        map.put("t", t);

        if (tn !=0)
        map.put("tn", tn);

        if (tp !=0)
        map.put("tp", tp);

        if (tva !=0)
        map.put("tva", tva);

        if (er !=0)
        map.put("er", er);

        return map;
    }
}
