/*
 * Stand-in for an Exchange-style WebDAV mail/calendar server, used for tests and local trial;
 * not part of Glow. This file: folder security descriptors (self-relative binary form behind an
 * 8-byte prefix) and the folder rights they grant.
 */
package standin.exchange;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class SecurityDescriptor {

    /** Folder rights bits to access mask, for container-inherit ACEs (flags 2). */
    private static final int[][] CONTAINER = { { 0x1, 0x2 }, { 0x4, 0x4 }, { 0x8, 0xd4110 },
            { 0x10, 0x8000 }, { 0x20, 0x1208a9 } };
    /** Folder rights bits to access mask, for object-inherit ACEs (flags 9). */
    private static final int[][] OBJECT = { { 0x2, 0x1208a9 }, { 0x40, 0x200 }, { 0x80, 0xc0316 },
            { 0x100, 0x400 }, { 0x200, 0x10400 } };

    /** Owner has every right (role Owner plus contact and visible); everyone may see the folder. */
    static byte[] initial(String ownerSid) {
        List<Object[]> aces = new ArrayList<Object[]>();
        aces.add(new Object[] { ownerSid, 2, mask(CONTAINER, 0x2BF) });
        aces.add(new Object[] { ownerSid, 9, mask(OBJECT, 0x2BF) });
        aces.add(new Object[] { "S-1-1-0", 2, 0x1208a9 });
        return encode(ownerSid, aces);
    }

    static int mask(int[][] table, int rights) {
        int m = 0;
        for (int[] row : table) {
            if ((rights & row[0]) != 0)
                m |= row[1];
        }
        return m;
    }

    static byte[] encode(String owner, List<Object[]> aces) {
        ByteArrayOutputStream dacl = new ByteArrayOutputStream();
        for (Object[] ace : aces) {
            byte[] sid = sid((String) ace[0]);
            dacl.write(0);
            dacl.write((Integer) ace[1]);
            le(dacl, 8 + sid.length, 2);
            le(dacl, (Integer) ace[2], 4);
            dacl.write(sid, 0, sid.length);
        }
        byte[] ownerSid = sid(owner);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 8, 0, 4, 0, 0, 0, 0, 0 }, 0, 8);
        int daclSize = 8 + dacl.size();
        out.write(1);
        out.write(0);
        le(out, 0x8804, 2);
        le(out, 20 + daclSize, 4);
        le(out, 20 + daclSize + ownerSid.length, 4);
        le(out, 0, 4);
        le(out, 20, 4);
        out.write(2);
        out.write(0);
        le(out, daclSize, 2);
        le(out, aces.size(), 2);
        le(out, 0, 2);
        byte[] d = dacl.toByteArray();
        out.write(d, 0, d.length);
        out.write(ownerSid, 0, ownerSid.length);
        out.write(ownerSid, 0, ownerSid.length);
        return out.toByteArray();
    }

    static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write((value >> (8 * i)) & 0xFF);
    }

    static int le(byte[] b, int off, int bytes) {
        int v = 0;
        for (int i = 0; i < bytes; i++)
            v |= (b[off + i] & 0xFF) << (8 * i);
        return v;
    }

    static byte[] sid(String s) {
        String[] parts = s.split("-");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(parts[1]));
        out.write(parts.length - 3);
        long auth = Long.parseLong(parts[2]);
        for (int i = 5; i >= 0; i--)
            out.write((int) (auth >> (8 * i)) & 0xFF);
        for (int i = 3; i < parts.length; i++)
            le(out, (int) Long.parseLong(parts[i]), 4);
        return out.toByteArray();
    }

    static String sidString(byte[] b, int off) {
        StringBuffer s = new StringBuffer("S-" + b[off]);
        long auth = 0;
        for (int i = 0; i < 6; i++)
            auth = (auth << 8) | (b[off + 2 + i] & 0xFF);
        s.append("-" + auth);
        for (int i = 0; i < b[off + 1]; i++)
            s.append("-" + (le(b, off + 8 + 4 * i, 4) & 0xFFFFFFFFL));
        return s.toString();
    }

    /** The ACEs as {sid, flags, mask, type}. The descriptor starts after the 8-byte prefix. */
    static List<Object[]> aces(byte[] sd) {
        List<Object[]> result = new ArrayList<Object[]>();
        int dacl = 8 + le(sd, 8 + 16, 4);
        int count = le(sd, dacl + 4, 2);
        int pos = dacl + 8;
        for (int i = 0; i < count; i++) {
            result.add(new Object[] { sidString(sd, pos + 8), sd[pos + 1] & 0xFF, le(sd, pos + 4, 4), sd[pos] & 0xFF });
            pos += le(sd, pos + 2, 2);
        }
        return result;
    }

    static List<String> sids(byte[] sd) {
        List<String> result = new ArrayList<String>();
        result.add(sidString(sd, 8 + le(sd, 8 + 4, 4)));
        for (Object[] ace : aces(sd)) {
            if (!result.contains(ace[0]))
                result.add((String) ace[0]);
        }
        return result;
    }

    /** Folder rights the allow-ACEs of a SID grant, or -1 when the SID has none. */
    static int rights(byte[] sd, String sid) {
        int bits = -1;
        for (Object[] ace : aces(sd)) {
            if (!ace[0].equals(sid) || (Integer) ace[3] != 0)
                continue;
            int flags = (Integer) ace[1];
            int m = (Integer) ace[2];
            bits = Math.max(bits, 0);
            int[][] table = (flags & 1) != 0 ? OBJECT : (flags & 2) != 0 ? CONTAINER : new int[0][];
            for (int[] row : table) {
                if ((m & row[1]) == row[1])
                    bits |= row[0];
            }
        }
        if (bits > 0) {
            // "edit any" and "delete any" include the "own" masks
            if ((bits & 0x80) != 0)
                bits &= ~0x40;
            if ((bits & 0x200) != 0)
                bits &= ~0x100;
        }
        return bits;
    }

    /** Base64 text with a line break wherever "0x" would appear, so the client reads it intact. */
    static String base64(byte[] sd) {
        return Base64.getEncoder().encodeToString(sd).replace("0x", "0\r\nx");
    }
}
