package androidx.databinding

/** Written by hand in place of the interface that the Android build generates; this app binds no adapters. */
interface DataBindingComponent
