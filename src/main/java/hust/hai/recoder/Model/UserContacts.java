package hust.hai.recoder.Model;

/**
 * A name and number, from the device's contacts, the call log or the FILTERUSERS table.
 */
public class UserContacts {
    private String name;
    private String phone;

    public UserContacts(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
