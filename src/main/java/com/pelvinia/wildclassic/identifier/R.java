package com.pelvinia.wildclassic.identifier;

public final class R {
    private R() {
    }
}
