/* Stand-in for the MSA device-id SDK's IIdentifierListener (a vendor AAR no registry serves). */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
