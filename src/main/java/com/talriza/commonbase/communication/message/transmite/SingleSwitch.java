package com.talriza.commonbase.communication.message.transmite;

/**
 * Pairs a setting name with an on/off flag. The only constructor requires both values, so there is
 * no no-argument constructor.
 */
public class SingleSwitch{

    private String setName;
    private boolean isOpen;

    public SingleSwitch(String setName, boolean isOpen) {
        this.setName = setName;
        this.isOpen = isOpen;
    }

    public String getSetName() {
        return setName;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Override
    public String toString() {
        // Prints the name in single quotes and the flag as true or false.
        return "SingleSwitch{" +
                "setName='" + setName + '\'' +
                ", isOpen=" + isOpen +
                '}';
    }
}
