package hust.hai.recoder.Model;

import java.io.Serializable;

/**
 * One recorded call, as stored in RECORDCONTACTS; it travels as JSON (Gson) between screens and
 * as a Serializable extra in the new record broadcast.
 */
public class RecordInfo implements Serializable {
    private int id;
    private String name;
    private String phone;
    private String duration;
    private String time;
    private String notes;
    private String path;
    // 0: incoming, 1: outgoing
    private int callType;
    // 0: recent, 1: saved
    private int saved;

    public RecordInfo() {
    }

    public RecordInfo(String name, String phone, String duration, String time, String notes,
                      String path, int callType) {
        this.name = name;
        this.phone = phone;
        this.duration = duration;
        this.time = time;
        this.notes = notes;
        this.path = path;
        this.callType = callType;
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

    public String getPhone() {
        return phone;
    }

    public String getDuration() {
        return duration;
    }

    public String getTime() {
        return time;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPath() {
        return path;
    }

    public int getCallType() {
        return callType;
    }

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }
}
