/* Stand-in for the MSA device-id SDK's IdSupplier (a vendor AAR no registry serves). */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
