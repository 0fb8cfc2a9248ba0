package standin.mobiledata;

import com.talriza.mobiledataservice.IMobileDataAidl;

/**
 * Stand-in for the outside mobile data service app (com.talriza.mobiledataservice, action
 * com.talriza.aidl.mobiledataservice): holds the mobile data switch it is given.
 */
public class MobileDataStandIn extends IMobileDataAidl.Stub {
    private boolean enabled;

    @Override
    public boolean getMobileDataState() {
        return enabled;
    }

    @Override
    public void setMobileDataState(boolean state) {
        enabled = state;
    }
}
