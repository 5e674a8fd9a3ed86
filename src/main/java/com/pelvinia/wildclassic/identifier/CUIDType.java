/*
 * Tags recording where a CUID came from; NULL means no value yet.
 */
package com.pelvinia.wildclassic.identifier;

public enum CUIDType {
    GAID,
    UUID,
    IDFA,
    IDFV,
    NULL
}
