package com.github.shadowsocks.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the shadowsocks VPN engine's TCP fast open helper (outside code, not served): reads and sets the
 * kernel's tcp_fastopen setting.
 */
public final class TcpFastOpen {

    public static final TcpFastOpen INSTANCE = new TcpFastOpen();

    private static final File SETTING = new File("/proc/sys/net/ipv4/tcp_fastopen");

    private TcpFastOpen() {
    }

    /** Switches TCP fast open on for clients and servers; gives why that failed, or "". */
    public String enable() {
        try (FileWriter writer = new FileWriter(SETTING)) {
            writer.write("3");
            return "";
        } catch (IOException e) {
            return String.valueOf(e.getMessage());
        }
    }

    /** Whether clients send with TCP fast open. */
    public boolean getSendEnabled() {
        try (BufferedReader reader = new BufferedReader(new FileReader(SETTING))) {
            return (Integer.parseInt(reader.readLine().trim()) & 1) != 0;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Whether the kernel has TCP fast open. */
    public boolean getSupported() {
        return SETTING.canRead();
    }
}
