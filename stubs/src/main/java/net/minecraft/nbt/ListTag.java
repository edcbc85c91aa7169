// Stand-in for Minecraft 26.3's ListTag: only what WeltaTec uses (elements are assumed to share one type).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    public Tag get(int index) { return list.get(index); }
    public int size() { return list.size(); }
    public Tag set(int index, Tag tag) { return list.set(index, tag); }
    public void add(int index, Tag tag) { list.add(index, tag); }
    public Tag remove(int index) { return list.remove(index); }
    public byte getId() { return 9; }
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? 0 : list.getFirst().getId());
        output.writeInt(list.size());
        for (Tag tag : list) tag.write(output);
    }
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }
}
