package com.github.shadowsocks.f;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the shadowsocks VPN engine's TCP fast open helper (outside code, not served): reads and sets the
 * kernel's tcp_fastopen setting.
 */
public final class j_2 {

    public static final j_2 a = new j_2();

    private static final File SETTING = new File("/proc/sys/net/ipv4/tcp_fastopen");

    private j_2() {
    }

    /** Switches TCP fast open on for clients and servers; gives why that failed, or "". */
    public String a() {
        try (FileWriter writer = new FileWriter(SETTING)) {
            writer.write("3");
            return "";
        } catch (IOException e) {
            return String.valueOf(e.getMessage());
        }
    }

    /** Whether clients send with TCP fast open. */
    public boolean c() {
        try (BufferedReader reader = new BufferedReader(new FileReader(SETTING))) {
            return (Integer.parseInt(reader.readLine().trim()) & 1) != 0;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Whether the kernel has TCP fast open. */
    public boolean d() {
        return SETTING.canRead();
    }
}
