/*
 * Pairs a line prefix with three parsed ints; subclasses override dofun.
 */
package com.talriza.watchbase.sensor;

class JxCmpMsg {

    /*要对比的数据*/
    public String m_cmpstr;
    /*目前只认有三个*/
    public int[] m_data = new int[3];

    /*初始化时就有数据对*/
    JxCmpMsg(String i_cmpstr) {
        m_cmpstr = i_cmpstr;
    }

    public void dofun() {

    }
}
