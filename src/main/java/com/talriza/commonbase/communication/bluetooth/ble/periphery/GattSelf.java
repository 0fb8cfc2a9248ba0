/*
 * Singleton that binds to the IBluetoothGatt service in the system Bluetooth package. Once the
 * binding connects, it calls connectionParameterUpdate on that service, passing the local MAC
 * address from ClsUtils and the context's attribution source. getGattSelf supplies the single
 * instance, and bindService starts the binding; there is no other shared state. A RemoteException
 * from the call is logged and not rethrown.
 */
package com.talriza.commonbase.communication.bluetooth.ble.periphery;

import android.bluetooth.IBluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.talriza.commonbase.communication.bluetooth.utils.ClsUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ble 作为外围设备,将自己作为Gatt
 */
public class GattSelf {
    private static final String TAG = GattSelf.class.getSimpleName();
    private static GattSelf sGattSelf;
    /**
     * compareAndSet succeeds only for the first getGattSelf call, so only that call constructs an
     * instance.
     */
    private static AtomicBoolean sAtomicBoolean = new AtomicBoolean(false);

    private GattSelf() {
        // If an instance already exists, this constructor is being run some other way; it logs an
        // error but still completes.
        if (sGattSelf != null) Log.e(TAG, "GattSelf: 不允许使用反射");
    }

    public static GattSelf getGattSelf() {
        if (sAtomicBoolean.compareAndSet(false, true)) {
            sGattSelf = new GattSelf();
        }
        return sGattSelf;
    }


    public void bindService(Context context) {
        Intent intent = new Intent();

        // Setting both the package and the action sends the bind to that one package's service,
        // not to any app answering the action.
        intent.setPackage("com.android.bluetooth");
        intent.setAction("android.bluetooth.IBluetoothGatt");

        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, "onServiceConnected: ");
                // asInterface turns the raw binder into an IBluetoothGatt proxy, and the call
                // below goes through that proxy.
                IBluetoothGatt stub = IBluetoothGatt.Stub.asInterface(service);
                Log.d(TAG, "onServiceConnected: "+stub);
                try{
                    stub.connectionParameterUpdate(1,ClsUtils.getLocalMacAddress(),2,context.getAttributionSource());
                    Log.d(TAG, "connectionParameterUpdate: ");
                }catch (RemoteException e){
                    Log.e(TAG, "onServiceConnected: ", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }


}
