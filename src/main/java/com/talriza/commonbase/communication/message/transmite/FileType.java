/*
 * Three int constants, 0 to 2, one per file kind: sport, oneHourHealth and sleep.
 */
package com.talriza.commonbase.communication.message.transmite;

public interface FileType {

    int sport = 0;

    int oneHourHealth = 1;

    int sleep = 2;
}
