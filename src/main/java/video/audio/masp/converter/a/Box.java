package video.audio.masp.converter.a;

/**
 * One box of a size-prefixed tree: a 4-byte big-endian size, a 4-byte type, an optional flags byte
 * and 3-byte version, then either raw data or child boxes, never both.
 */
class Box {
    private int type;
    private byte[] data;
    private Box[] children;
    private int size;

    private byte flags;
    private int version;

    public Box(String type) {
        // Eight header bytes hold the size and the type, and flags of -1 marks this short header.
        size = 8;
        this.type = parseType(type);
        data = null;
        children = null;
        flags = -1;
        version = 0;
    }

    public Box(String type, byte flags, int version) {
        // Twelve bytes are the 8 header bytes plus flags and a 3-byte version. flags must be
        // 0..127, since updateSize and toBytes treat a negative value as having no version header.
        size = 12;
        this.type = parseType(type);
        data = null;
        children = null;
        this.flags = flags;
        this.version = version;
    }

    /**
     * type needs at least four chars, and any extras are ignored. Each char must be below 0x80,
     * because a higher one sign-extends and sets the bytes above it. For example, "moov" gives
     * 0x6D6F6F76.
     */
    private int parseType(String type) {
        int boxType = 0;

        boxType = boxType | (((byte) type.charAt(0)) << 24);  // Promote first char to 8 bits and add it to the uppermost 8 bits of the int
        boxType = boxType | (((byte) type.charAt(1)) << 16);  // Promote second char to 8 bits and add it to the next 8 bits of the int
        boxType = boxType | (((byte) type.charAt(2)) << 8);   // Promote third char to 8 bits and add it to the next 8 bits of the int
        boxType = boxType | ((byte) type.charAt(3));          // Promote fourth char to 8 bits and add it to the next 8 bits of the int

        return boxType;
    }

    // This method is called when the box contents are changed, to update its size.
    private void updateSize() {
        size = 0;

        if (flags >= 0) {
            size = 12;
        } else {
            size = 8;
        }

        // Sum the size of all direct descendants
        // If it has no children, but just some data, then the size of the data is added.
        if (data != null) {
            size = size + data.length;
        } else if (children != null) {
            // This uses each child's cached size, so a child changed after being added leaves this
            // size stale. Build children fully before adding them.
            for (Box child : children) {
                size = size + child.getSize();
            }
        }
    }

    public int getSize() {
        return size;
    }

    public Box findChild(String path) {
        if (children == null) {
            return null;
        }

        // The path is dotted, e.g. "moov.trak": the first part is matched here, and the rest by
        // the child.
        String[] pathArray = path.split("\\.", 2);

        for (Box child: children) {
            // Only the first child of that type is searched, and a later sibling of the same type
            // is never tried.
            if (child.getType().equals(pathArray[0])) {
                if (pathArray.length == 1) {
                    return child;
                } else {
                    return child.findChild(pathArray[1]);
                }
            }
        }

        return null;
    }

    public boolean addChild(Box newChild) {
        // Child boxes can only be added if the "data" value is not set.
        if (data == null && newChild != null) {
            int newSize = 1;
            if (children != null) {
                newSize = children.length + 1;
            }

            Box[] newChildren = new Box[newSize];

            if (children != null) {
                // The array grows by one per add, copying the existing children each time.
                System.arraycopy(children, 0, newChildren, 0, children.length);
            }

            newChildren[newChildren.length - 1] = newChild;
            children = newChildren;

            updateSize();
            return true;
        }

        return false;
    }

    public boolean setData (byte[] data) {
        // Data can only be added if there are no child elements
        if (children == null && data != null) {
            // Data can be replaced later, but null is rejected.
            this.data = data;
            updateSize();
            return true;
        }

        return false;
    }

    public String getType() {
        String type = "";
        type += (char) (byte) ((this.type >> 24) & 0x000000FF);
        type += (char) (byte) ((this.type >> 16) & 0x000000FF);
        type += (char) (byte) ((this.type >> 8) & 0x000000FF);
        type += (char) (byte) (this.type & 0x000000FF);

        return type;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] toBytes() {
        int pos = 0;
        // The buffer is sized from the cached size, which must equal the header plus the data or
        // child bytes written below.
        byte[] boxBytes = new byte[size];

        boxBytes[pos++] = (byte) ((size >> 24) & 0xFF);
        boxBytes[pos++] = (byte) ((size >> 16) & 0xFF);
        boxBytes[pos++] = (byte) ((size >> 8) & 0xFF);
        boxBytes[pos++] = (byte) (size & 0xFF);
        boxBytes[pos++] = (byte) ((type >> 24) & 0xFF);
        boxBytes[pos++] = (byte) ((type >> 16) & 0xFF);
        boxBytes[pos++] = (byte) ((type >> 8) & 0xFF);
        boxBytes[pos++] = (byte) (type & 0xFF);

        if (flags >= 0) {
            boxBytes[pos++] = flags;
            // Only the low 24 bits of version are written.
            boxBytes[pos++] = (byte) ((version >> 16) & 0xFF);
            boxBytes[pos++] = (byte) ((version >> 8) & 0xFF);
            boxBytes[pos++] = (byte) (version & 0xFF);
        }

        if (data != null) {
            System.arraycopy(data, 0, boxBytes, pos, data.length);
            pos = pos + data.length;
        } else if (children != null) {
            for (Box child: children) {
                byte[] childBytes = child.toBytes();
                System.arraycopy(childBytes, 0, boxBytes, pos, childBytes.length);
                pos = pos + childBytes.length;
            }
        }

        return boxBytes;
    }

    @Override
    public String toString() {
        byte[] bytes = this.toBytes();
        String output = "";

        for (int i = 0; i < bytes.length; i++) {
            // Output is eight comma-separated bytes per line, so a 12-byte box prints as two
            // lines.
            if (i % 8 == 0 && i > 0) {
                output += "\n";
            }

            output += String.format("0x%02X", bytes[i]);

            if (i < bytes.length - 1) {
                output += ",";

                if (i % 8 < 7) {
                    output += " ";
                }
            }
        }

        output += "\n";

        return output;
    }
}
