/*
 * Plain value object for one disk-cache entry, built either empty and filled by setters or all at
 * once by the seven-argument constructor, whose arguments follow the field order. No setter checks
 * its input: id and type are stored as given, dateModified stays a string that nothing here
 * parses, and size is a long, so files larger than 2 GB fit. Its natural ordering puts the most
 * recently opened entries first, so after sorting a list the entries opened longest ago are at the
 * end.
 */
package com.bradavex.securesnaps.storage.model;

/**
 * A decrypted file kept in the disk cache: the server item id, its name, the encrypted file
 * name, the item's date, when it was last opened (seconds), its size and its type (1 preview,
 * 3 thumbnail). Sorted, the most recently opened come first.
 */
public class CacheItem implements Comparable<CacheItem> {

    private int id;
    private String name;
    private String encryptedName;
    private String dateModified;
    /**
     * Seconds held in an int; this is the only field compareTo reads.
     */
    private int timeOpened;
    private long size;
    private int type;

    public CacheItem() {
    }

    public CacheItem(int id, String name, String encryptedName, String dateModified, int timeOpened, long size, int type) {
        this.id = id;
        this.name = name;
        this.encryptedName = encryptedName;
        this.dateModified = dateModified;
        this.timeOpened = timeOpened;
        this.size = size;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEncryptedName() {
        return encryptedName;
    }

    public void setEncryptedName(String encryptedName) {
        this.encryptedName = encryptedName;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public int getTimeOpened() {
        return timeOpened;
    }

    public void setTimeOpened(int timeOpened) {
        this.timeOpened = timeOpened;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int compareTo(CacheItem other) {
        // The arguments are swapped to sort in descending order: an item opened at 200 against one
        // opened at 100 gives Integer.compare(100, 200) = -1, so it comes first. Items opened in
        // the same second compare as 0 whatever their other fields, and Integer.compare avoids the
        // overflow a subtraction could hit.
        return Integer.compare(other.timeOpened, timeOpened);
    }
}
