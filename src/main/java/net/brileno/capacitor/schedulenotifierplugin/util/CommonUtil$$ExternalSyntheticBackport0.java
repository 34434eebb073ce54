package net.brileno.capacitor.schedulenotifierplugin.util;

/** @noinspection unused*/
public final class CommonUtil$$ExternalSyntheticBackport0 {
}
