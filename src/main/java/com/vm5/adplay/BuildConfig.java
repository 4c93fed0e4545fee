package com.vm5.adplay;

public final class BuildConfig {
}
