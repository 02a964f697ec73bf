/*
 * Groups one NIST transaction: a single Type 1 header plus one list per record type 2, 4, 7, 8,
 * 10, 13, 14 and 15. Every list starts empty rather than null, so code that counts records can
 * call size() on types it never fills.
 */
package ai.tech5.sdk.abis.T5AirSnap.NIST;

import java.util.ArrayList;

public class T5NistType {
    public Type1 t1;
    public ArrayList<Type2> t2;
    public ArrayList<Type4> t4;
    public ArrayList<Type7> t7;
    public ArrayList<Type8> t8;
    public ArrayList<Type10> t10;
    public ArrayList<Type13> t13;
    public ArrayList<Type14> t14;
    public ArrayList<Type15> t15;

    public T5NistType()
    {
        t1 = new Type1();
        t2 = new ArrayList<Type2>();
        t4 = new ArrayList<Type4>();
        t7 = new ArrayList<Type7>();
        t8 = new ArrayList<Type8>();
        t10 = new ArrayList<Type10>();
        t13 = new ArrayList<Type13>();
        t14 = new ArrayList<Type14>();
        t15 = new ArrayList<Type15>();
    }

    /**
     * Resets the header in place and cleans each record before emptying its list; the list objects
     * themselves are kept.
     */
    public void Clean()
    {
        t1.Clean();
        for (int i = 0; i < t2.size(); i++)
            t2.get(i).Clean();
        t2.clear();
        for (int i = 0; i < t4.size(); i++)
            t4.get(i).Clean();
        t4.clear();
        for (int i = 0; i < t7.size(); i++)
            t7.get(i).Clean();
        t7.clear();
        for (int i = 0; i < t8.size(); i++)
            t8.get(i).Clean();
        t8.clear();
        for (int i = 0; i < t10.size(); i++)
            t10.get(i).Clean();
        t10.clear();
        for (int i = 0; i < t13.size(); i++)
            t13.get(i).Clean();
        t13.clear();
        for (int i = 0; i < t14.size(); i++)
            t14.get(i).Clean();
        t14.clear();
        for (int i = 0; i < t15.size(); i++)
            t15.get(i).Clean();
        t15.clear();
    }

}
