// Contract of the outside mobile data service app (com.talriza.mobiledataservice).
package com.talriza.mobiledataservice;

interface IMobileDataAidl {
    boolean getMobileDataState();
    void setMobileDataState(boolean state);
}
