/*
 * Stand-in part of stubs.backend (see Backend.java): the outside registries the lending backend
 * asks, worked out from what the app sends. A PAN names its holder (surname letter from the PAN's
 * fifth character), an Aadhaar number is checked with its Verhoeff digit, an address comes from the
 * nearest city to the location the app logged, IFSC codes belong to the banks of the bank list.
 */
package stubs.backend;

import java.time.LocalDate;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The patterns check only the shape of each identifier. holder, address, panFor and aadhaarFor all
 * derive their answers from seed, a non-negative String hash, so the same input always gives the
 * same record.
 */
final class Registry {
    private Registry() {
    }

    static final Pattern PHONE = Pattern.compile("[6-9][0-9]{9}");
    static final Pattern PAN = Pattern.compile("[A-Z]{3}P[A-Z][0-9]{4}[A-Z]");
    static final Pattern PAN_ANY_HOLDER = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");
    static final Pattern IFSC = Pattern.compile("[A-Z]{4}0[A-Z0-9]{6}");
    static final Pattern ACCOUNT = Pattern.compile("[0-9]{9,18}");
    static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    static final List<String> DISPOSABLE_MAIL = List.of("mailinator.com", "tempmail.com", "10minutemail.com", "guerrillamail.com", "yopmail.com");

    /** The bank list served at GET banks: name and the IFSC bank code. */
    static final String[][] BANKS = {
        {"State Bank of India", "SBIN"}, {"HDFC Bank", "HDFC"}, {"ICICI Bank", "ICIC"}, {"Axis Bank", "UTIB"},
        {"Kotak Mahindra Bank", "KKBK"}, {"Punjab National Bank", "PUNB"}, {"Bank of Baroda", "BARB"},
        {"Canara Bank", "CNRB"}, {"Union Bank of India", "UBIN"}, {"Indian Bank", "IDIB"},
        {"IDFC FIRST Bank", "IDFB"}, {"Yes Bank", "YESB"},
    };

    static String bankOfIfsc(String ifsc) {
        for (String[] b : BANKS) {
            if (ifsc.startsWith(b[1])) {
                return b[0];
            }
        }
        return null;
    }

    private static final String[] MALE = {"Aarav", "Rohan", "Vikram", "Arjun", "Rahul", "Karthik", "Sanjay", "Imran"};
    private static final String[] FEMALE = {"Ananya", "Priya", "Kavya", "Meera", "Sneha", "Divya", "Nisha", "Farah"};
    private static final String[] SURNAMES = {
        "Agarwal", "Bose", "Chopra", "Desai", "Easwaran", "Fernandes", "Gupta", "Hegde", "Iyer", "Joshi", "Kulkarni",
        "Lal", "Mehta", "Nair", "Oberoi", "Patel", "Qureshi", "Rao", "Sharma", "Thakur", "Upadhyay", "Verma", "Wadia",
        "Xavier", "Yadav", "Zaveri",
    };
    private static final String[] STREETS = {"MG Road", "Station Road", "Gandhi Nagar", "Nehru Street", "Lake View Road", "Temple Street"};
    private static final Object[][] CITIES = {
        {"Bengaluru", "Karnataka", "560001", 12.9716, 77.5946}, {"Mumbai", "Maharashtra", "400001", 19.0760, 72.8777},
        {"New Delhi", "Delhi", "110001", 28.6139, 77.2090}, {"Chennai", "Tamil Nadu", "600001", 13.0827, 80.2707},
        {"Kolkata", "West Bengal", "700001", 22.5726, 88.3639}, {"Hyderabad", "Telangana", "500001", 17.3850, 78.4867},
        {"Pune", "Maharashtra", "411001", 18.5204, 73.8567}, {"Ahmedabad", "Gujarat", "380001", 23.0225, 72.5714},
        {"Jaipur", "Rajasthan", "302001", 26.9124, 75.7873}, {"Lucknow", "Uttar Pradesh", "226001", 26.8467, 80.9462},
    };

    /** Where the lender lends (the business rule at external-bre0). */
    static boolean inIndia(double lat, double lng) {
        return lat >= 6.5 && lat <= 37.1 && lng >= 68.1 && lng <= 97.4;
    }

    static int seed(String s) {
        return s.hashCode() & 0x7fffffff;
    }

    /** The PAN holder's record: first/middle/last name, gender, date of birth. */
    static String[] holder(String pan) {
        // Unlike a real PAN lookup, every well-formed PAN finds a holder here. The record is made
        // up from the PAN's hash, so no PAN is ever unknown.
        int h = seed(pan);
        boolean female = (h & 1) == 1;
        String first = (female ? FEMALE : MALE)[(h >> 1) % 8];
        String middle = (h >> 4) % 3 == 0 ? (female ? "Devi" : "Kumar") : "";
        String last = SURNAMES[pan.charAt(4) - 'A'];
        LocalDate dob = LocalDate.of(1968 + (h >> 6) % 35, 1 + (h >> 11) % 12, 1 + (h >> 15) % 28);
        return new String[] {first, middle, last, female ? "FEMALE" : "MALE", dob.toString()};
    }

    static String address(String seedText, Double lat, Double lng) {
        Object[] best = CITIES[0];
        lat = lat == null ? (Double) best[3] : lat;
        lng = lng == null ? (Double) best[4] : lng;
        double bestD = Double.MAX_VALUE;
        for (Object[] c : CITIES) {
            double d = Math.pow(lat - (double) c[3], 2) + Math.pow(lng - (double) c[4], 2);
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        int h = seed(seedText);
        return (1 + h % 400) + ", " + STREETS[(h >> 9) % STREETS.length] + ", " + best[0] + ", " + best[1] + " " + best[2];
    }

    /** A PAN for a customer seeded without one: individual holder, valid pattern. */
    static String panFor(String phone) {
        int h = seed("pan" + phone);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            b.append((char) ('A' + (h >> (i * 5)) % 26));
        }
        b.append('P').append((char) ('A' + (h >> 15) % 26));
        b.append(String.format("%04d", (h >> 3) % 10000)).append((char) ('A' + (h >> 20) % 26));
        return b.toString();
    }

    private static final int[][] D = {
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 2, 3, 4, 0, 6, 7, 8, 9, 5}, {2, 3, 4, 0, 1, 7, 8, 9, 5, 6},
        {3, 4, 0, 1, 2, 8, 9, 5, 6, 7}, {4, 0, 1, 2, 3, 9, 5, 6, 7, 8}, {5, 9, 8, 7, 6, 0, 4, 3, 2, 1},
        {6, 5, 9, 8, 7, 1, 0, 4, 3, 2}, {7, 6, 5, 9, 8, 2, 1, 0, 4, 3}, {8, 7, 6, 5, 9, 3, 2, 1, 0, 4},
        {9, 8, 7, 6, 5, 4, 3, 2, 1, 0},
    };
    private static final int[][] P = {
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 5, 7, 6, 2, 8, 3, 0, 9, 4}, {5, 8, 0, 3, 7, 9, 6, 1, 4, 2},
        {8, 9, 1, 6, 0, 4, 3, 5, 2, 7}, {9, 4, 5, 3, 1, 2, 6, 8, 7, 0}, {4, 2, 8, 6, 5, 7, 3, 9, 0, 1},
        {2, 7, 9, 3, 8, 0, 6, 4, 1, 5}, {7, 0, 4, 6, 9, 1, 3, 2, 5, 8},
    };
    private static final int[] INV = {0, 4, 3, 2, 1, 5, 6, 7, 8, 9};

    /** An Aadhaar number: 12 digits, the first 2-9, the last a Verhoeff check digit. */
    static boolean validAadhaar(String s) {
        if (s == null || !s.matches("[2-9][0-9]{11}")) {
            return false;
        }
        int c = 0;
        for (int i = 0; i < 12; i++) {
            c = D[c][P[i % 8][s.charAt(11 - i) - '0']];
        }
        return c == 0;
    }

    static String aadhaarFor(String seedText) {
        int h = seed("uid" + seedText);
        String body = (2 + h % 8) + String.format("%010d", (long) h * 7919L % 10_000_000_000L);
        int c = 0;
        for (int i = 0; i < 11; i++) {
            c = D[c][P[(i + 1) % 8][body.charAt(10 - i) - '0']];
        }
        return body + INV[c];
    }

    static String mask(String number) {
        return number.length() <= 4 ? number : "X".repeat(number.length() - 4) + number.substring(number.length() - 4);
    }
}
