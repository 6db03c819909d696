package com.google.android.gms.internal.auth;

// The factory that flags belong to.
final class FlagFactory {
}
