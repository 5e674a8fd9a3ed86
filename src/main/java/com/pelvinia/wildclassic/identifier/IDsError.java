package com.pelvinia.wildclassic.identifier;

/**
 * Status returned with every ID lookup; callers should check it before using the value.
 */
public enum IDsError {
    //Success
    NOT_ERR,
    //Not initialized
    NOT_INIT,
    //Not completed
    NOT_GOT,
    //Failed unexpectedly
    INIT_ERR
}
