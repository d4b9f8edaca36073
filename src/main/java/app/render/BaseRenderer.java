package app.render;

import android.graphics.RectF;
import android.util.Log;

import java.util.AbstractCollection;
import java.util.Iterator;

import app.data.DataNode;

/**
 * This abstract class provides commonly used attributes for the renderer classes: kind, depth, size, bounds, angle, name, title, origin and data nodes.
 */
public abstract class BaseRenderer {
    // KIND
    protected int kind;

    // Depth of renderer
    protected int depth;

    // Size of element
    protected float size;

    // bounding rectangle
    protected RectF bounds;

    // rotation angle
    protected float angle;

    // renderer name / meta string
    protected String name;

    // Title
    protected String title;

    // Origin point
    protected int originX;

    protected int originY;

    // Data node
    protected DataNode primaryNode;

    // Extra data node
    protected DataNode secondaryNode;

    /**
     * Constructs empty base renderer object
     */
    public BaseRenderer() {
        // Starts with no bounds (null) and two separate, empty data nodes, so getBounds() returns
        // null until setBounds() accepts a rect.
        kind = 0;
        depth = 0;
        size = 0;
        bounds = null;
        angle = 0;
        name = null;
        title = null;
        primaryNode = new DataNode();
        secondaryNode = new DataNode();
        originX = 0;
        originY = 0;
    }

    /**
     * Origin point x-coordinate
     * 
     * @param cx x-coordinate
     */
    public void setOriginX(int cx) {
        originX = cx;
    }

    /**
     * Origin point y-coordinate
     * 
     * @param cy y-coordinate
     */
    public void setOriginY(int cy) {
        originY = cy;
    }

    /**
     * KIND of renderer
     * 
     * @param kind
     */
    protected abstract boolean setKind(int kind);

    /**
     * Primary data node of the renderer
     * 
     * @param pNode DataNode object, or null
     * @return false if the object is not a DataNode
     */
    public boolean setPrimaryNode(Object pNode) {
        // Null is accepted and clears the node. Any other non-DataNode object is rejected with
        // false, and the current node is kept. The given node is stored by reference, not copied,
        // so later changes to it show through here.
        DataNode node = null;
        if (pNode != null) {
            if (pNode instanceof DataNode) {
                node = (DataNode) pNode;
            } else {
                return false;
            }
        }
        primaryNode = node != null ? node : new DataNode();
        return true;
    }

    /**
     * Bounding rugulate of a scene object
     * 
     * @param rc bounding rect to set
     */
    public void setBounds(RectF rc) {
        // A null rect is logged and ignored, keeping the previous bounds. So copyTo and copyFrom
        // leave the target's bounds untouched when the source has none.
        if (rc == null) {
            Log.e("SAMMLibrary", "Parameter rect is null");
            return;
        }
        // Every edge must lie in the signed 16-bit range -32768..32767. One bad edge rejects the
        // whole rect, e.g. left -40000 keeps the old bounds.
        if (rc.left < -32768 || rc.left > 32767 || rc.top < -32768 || rc.top > 32767 || rc.right < -32768 || rc.right > 32767 || rc.bottom < -32768
                || rc.bottom > 32767) {
            Log.e("SAMMLibrary", "Invalid range of rect -32768.000~32767.000");
            return;
        }
        // Stores a copy, so later changes to the caller's RectF do not move these bounds.
        bounds = new RectF(rc);
    }

    /**
     * Rotation angle of a scene object
     * 
     * @param value rotation angle
     */
    public void setAngle(float value) {
        // Brings the angle into -360..360 by whole turns, keeping both ends and the sign: 725
        // gives 365 then 5, -400 gives -40, and 360 stays 360.
        float a = value;
        while (a < -360.0f)
            a += 360.0f;
        while (a > 360.0f)
            a -= 360.0f;
        angle = a;
    }

    /**
     * Size value of a scene object
     * 
     * @param value size
     */
    public void setSize(float value) {
        // Size must be 0..255 inclusive. An out-of-range value is logged and the old size is kept,
        // e.g. 300 leaves size unchanged.
        if (value < 0 || value > 255) {
            Log.e("SAMMLibrary", "Invalid range of size 0.000~255.000 : " + value);
            return;
        }
        size = value;
    }

    /**
     * Depth information of a scene object
     * 
     * @param value depth
     */
    public void setDepth(int value) {
        depth = value;
    }

    /**
     * Renderer name
     * 
     * @param pMem renderer name
     */
    public void setName(String pMem) {
        name = pMem;
    }

    /**
     * Title of scene
     * 
     * @param pMem a pointer to title string
     */
    public void setTitle(String pMem) {
        title = pMem;
    }

    /**
     * Copy this object into other object
     * 
     * @param dest destination object
     */
    protected final void copyTo(BaseRenderer dest) {

        // Copy attributes
        dest.setKind(kind);
        // Values go through dest's own setters, so dest's range checks apply: null bounds or an
        // out-of-range size leave dest's existing value. The result of setKind is ignored.
        dest.setDepth(depth);
        dest.setSize(size);
        dest.setBounds(bounds);
        dest.setAngle(angle);
        dest.setName(name);
        dest.setTitle(title);
        dest.setOriginX(originX);
        dest.setOriginY(originY);

        // Copy scene info
        AbstractCollection<DataNode.Item> ni = primaryNode.getItems();
        // dest's nodes are not cleared first, unlike in copyFrom, so items dest already holds stay
        // alongside the copied ones. Only these five item types are copied; any other type is
        // skipped.
        if (ni != null) {
            Iterator<DataNode.Item> it = ni.iterator();
            while (it.hasNext()) {
                DataNode.Item info = it.next();
                if (info instanceof DataNode.StringItem) {
                    DataNode.StringItem item = (DataNode.StringItem) info;
                    dest.setPrimaryString(item.getKey(), item.getValue());
                } else if (info instanceof DataNode.IntItem) {
                    DataNode.IntItem item = (DataNode.IntItem) info;
                    dest.setPrimaryInt(item.getKey(), item.getValue());
                } else if (info instanceof DataNode.StringArrayItem) {
                    DataNode.StringArrayItem item = (DataNode.StringArrayItem) info;
                    dest.setPrimaryStrings(item.getKey(), item.getValue());
                } else if (info instanceof DataNode.BooleanItem) {
                    DataNode.BooleanItem item = (DataNode.BooleanItem) info;
                    dest.setPrimaryBool(item.getKey(), item.getValue());
                } else if (info instanceof DataNode.ByteArrayItem) {
                    DataNode.ByteArrayItem item = (DataNode.ByteArrayItem) info;
                    dest.setPrimaryBytes(item.getKey(), item.getValue());
                }
            }
        }

        // Copy scene info (extension)
        ni = secondaryNode.getItems();
        // The secondary node carries only string and int items across; other item types are
        // dropped.
        if (ni != null) {
            Iterator<DataNode.Item> it = ni.iterator();
            while (it.hasNext()) {
                DataNode.Item info = it.next();
                if (info instanceof DataNode.StringItem) {
                    DataNode.StringItem item = (DataNode.StringItem) info;
                    dest.setSecondaryString(item.getKey(), item.getValue());
                } else if (info instanceof DataNode.IntItem) {
                    DataNode.IntItem item = (DataNode.IntItem) info;
                    dest.setSecondaryInt(item.getKey(), item.getValue());
                }
            }
        }
    }

    /**
     * Construct and initialize copy of this object
     * 
     * @return copy of current object
     */
    public abstract BaseRenderer duplicate();

    /**
     * Copies from dest into this object, the reverse of copyTo. Null returns false and changes
     * nothing. Otherwise it always returns true, even when a setter rejected a value.
     */
    protected final boolean copyFrom(BaseRenderer dest) {
        if (dest == null) {
            return false;
        }
        // Copy attributes
        setKind(dest.getKind());
        setDepth(dest.getDepth());
        setSize(dest.getSize());
        setBounds(dest.getBounds());
        setAngle(dest.getAngle());
        setName(dest.getName());
        setTitle(dest.getTitle());
        setOriginX(dest.getOriginX());
        setOriginY(dest.getOriginY());

        // Copy scene info
        DataNode pNode = (DataNode) dest.getPrimaryNode();
        // Clearing first makes this node hold exactly the source's items. If the source has no
        // primary node, this one is left empty.
        primaryNode.clear();
        if (pNode != null) {
            AbstractCollection<DataNode.Item> ni = pNode.getItems();
            if (ni != null) {
                Iterator<DataNode.Item> it = ni.iterator();
                while (it.hasNext()) {
                    DataNode.Item info = it.next();
                    if (info instanceof DataNode.StringItem) {
                        DataNode.StringItem item = (DataNode.StringItem) info;
                        setPrimaryString(item.getKey(), item.getValue());
                    } else if (info instanceof DataNode.IntItem) {
                        DataNode.IntItem item = (DataNode.IntItem) info;
                        setPrimaryInt(item.getKey(), item.getValue());
                    } else if (info instanceof DataNode.StringArrayItem) {
                        DataNode.StringArrayItem item = (DataNode.StringArrayItem) info;
                        setPrimaryStrings(item.getKey(), item.getValue());
                    } else if (info instanceof DataNode.BooleanItem) {
                        DataNode.BooleanItem item = (DataNode.BooleanItem) info;
                        setPrimaryBool(item.getKey(), item.getValue());
                    } else if (info instanceof DataNode.ByteArrayItem) {
                        DataNode.ByteArrayItem item = (DataNode.ByteArrayItem) info;
                        setPrimaryBytes(item.getKey(), item.getValue());
                    }
                }
            }
        }

        // Copy scene info (extension)
        DataNode sNode = (DataNode) dest.getSecondaryNode();
        // Same as the primary node, but only string and int items are carried over.
        secondaryNode.clear();
        if (sNode != null) {
            AbstractCollection<DataNode.Item> ni = sNode.getItems();
            if (ni != null) {
                Iterator<DataNode.Item> it = ni.iterator();
                while (it.hasNext()) {
                    DataNode.Item info = it.next();
                    if (info instanceof DataNode.StringItem) {
                        DataNode.StringItem item = (DataNode.StringItem) info;
                        setSecondaryString(item.getKey(), item.getValue());
                    } else if (info instanceof DataNode.IntItem) {
                        DataNode.IntItem item = (DataNode.IntItem) info;
                        setSecondaryInt(item.getKey(), item.getValue());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Origin point x-coordinate
     * 
     * @return x-coordinate
     */
    public int getOriginX() {
        return originX;
    }

    /**
     * Origin point y-coordinate
     * 
     * @return y-coordinate
     */
    public int getOriginY() {
        return originY;
    }

    /**
     * Meta info about renderer
     * 
     * @return primary node
     */
    public Object getPrimaryNode() {
        // Returns the live node, not a copy, so writes to it change this renderer. After
        // setPrimaryNode(null) it is a new, empty node.
        return primaryNode;
    }

    /**
     * Size of a scene object
     * 
     * @return size
     */
    public float getSize() {
        return size;
    }

    /**
     * Depth information of a scene object
     * 
     * @return depth
     */
    public int getDepth() {
        return depth;
    }

    /**
     * KIND of renderer
     * 
     * @return kind
     */
    public int getKind() {
        return kind;
    }

    /**
     * Renderer name
     * 
     * @return renderer name
     */
    public String getName() {
        return name;
    }

    /**
     * Title of scene
     * 
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Bounding rugulate of a scene object
     * 
     * @return bounding rect
     */
    public RectF getBounds() {
        // Returns the stored RectF itself, or null if no bounds were ever accepted. Changing it
        // bypasses the range check in setBounds.
        return bounds;
    }

    /**
     * Rotation angle of a scene object
     * 
     * @return rotation angle
     */
    public float getAngle() {
        return angle;
    }

    public Object getSecondaryNode() {
        return secondaryNode;
    }

    /**
     * Integer valued info item from secondary node
     * 
     * @param key current key string
     * @param defVal default value
     * @return value integer value
     */
    public int getSecondaryInt(String key, int defVal) {
        return secondaryNode.getInt(key, defVal);
    }

    /**
     * String valued info item from secondary node
     * 
     * @param key current key string
     * @param defVal default value
     * @return value string value
     */
    public String getSecondaryString(String key, String defVal) {
        return secondaryNode.getString(key, defVal);
    }

    /**
     * Integer valued info item from primary node
     * 
     * @param key current key string
     * @param value integer value
     * @return true if successful
     */
    public boolean setPrimaryInt(String key, int value) {
        return primaryNode.setInt(key, value);
    }

    /**
     * String valued info item from primary node
     * 
     * @param key current key string
     * @param value string value
     * @return true if successful
     */
    public boolean setPrimaryString(String key, String value) {
        return primaryNode.setString(key, value);
    }

    /**
     * Boolean valued info item from primary node
     * 
     * @param key current key string
     * @param value boolean value
     * @return true if successful
     */
    public boolean setPrimaryBool(String key, boolean value) {
        return primaryNode.setBoolean(key, value);
    }

    /**
     * Byte array valued info item from primary node
     * 
     * @param key current key string
     * @param bytes byte array
     * @return true if successful
     */
    public boolean setPrimaryBytes(String key, byte[] bytes) {
        return primaryNode.setBytes(key, bytes);
    }

    /**
     * StringArray valued info item from primary node
     * 
     * @param key current key string
     * @param values string array
     * @return true if successful
     */
    public boolean setPrimaryStrings(String key, String[] values) {
        return primaryNode.setStrings(key, values);
    }

    /**
     * Integer valued info item from secondary node
     * 
     * @param key current key string
     * @param value  integer value
     * @return true if successful
     */
    public boolean setSecondaryInt(String key, int value) {
        return secondaryNode.setInt(key, value);
    }

    /**
     * String valued info item from secondary node
     * 
     * @param key current key string
     * @param value string value
     * @return true if successful
     */
    public boolean setSecondaryString(String key, String value) {
        return secondaryNode.setString(key, value);
    }

}
