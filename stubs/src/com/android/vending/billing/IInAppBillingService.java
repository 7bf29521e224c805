// Stand-in for the in-app billing service interface (AIDL shape): billing is not rebuilt; the store answers unpaid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder: a local one as is, and for any other binder the
         * stand-in store, which answers unpaid. Null for a null binder.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // Any other binder is ignored here and answered by UnpaidStore, whereas the generated
            // AIDL asInterface wraps it in a proxy that calls the Play billing service.
            return new UnpaidStore();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * The stand-in store: nothing is owned, there are no product details, and a buy request
     * cannot complete (no pending intent). Only a test may add an owned purchase.
     */
    final class UnpaidStore extends Stub {

        static final int RESULT_OK = 0;
        static final int RESULT_BILLING_UNAVAILABLE = 3;

        private static final ArrayList<String> ownedSkus = new ArrayList<String>();
        private static final ArrayList<String> ownedData = new ArrayList<String>();

        /** For tests only: makes the store report the purchase (its JSON holds "purchaseToken") as owned. */
        public static synchronized void addOwnedPurchaseForTests(String sku, String purchaseDataJson) {
            ownedSkus.add(sku);
            ownedData.add(purchaseDataJson);
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            // Always an empty list here, whatever SKUs are asked for, whereas the Play billing
            // service returns one JSON details entry per known product.
            result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            synchronized (UnpaidStore.class) {
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
            }
            // Empty here even when purchases are listed, whereas the Play billing service returns
            // one signature for each purchase data entry.
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (UnpaidStore.class) {
                for (int i = 0; i < ownedData.size(); i++) {
                    if (ownedData.get(i).contains("\"" + purchaseToken + "\"")) {
                        ownedSkus.remove(i);
                        ownedData.remove(i);
                        return RESULT_OK;
                    }
                }
            }
            return 8; // item not owned
        }
    }
}
