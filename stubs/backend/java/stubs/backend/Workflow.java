/*
 * Stand-in part of stubs.backend (see Backend.java): the lending backend's customers and their
 * workflow. Each customer (one per mobile number) moves through the modules the app routes on,
 * only on valid input; every workflow reply carries the customer's full current state. Also the
 * face service calls, the public-IP lookup, the DigiLocker page and the pay-in page (what is due;
 * it takes no payment: only Backend.payIn, a test's own call, records one).
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import stubs.backend.Backend.Refused;
import stubs.backend.Backend.Reply;
import stubs.backend.Backend.Req;

/**
 * Requests enter through handle, which serves the paths that need no sign-in first. For the others
 * it finds the Customer by the xcc-auth token, runs any due pending action through tick, then for
 * workflow paths calls step and replies with stateData. Each step method first calls expect, then
 * refuses the request, calls fail to enter error recovery, or calls enter for the next step.
 * process and later park a Runnable that runs only when a later request arrives after its time.
 * restart swaps in a new Customer under the same phone and token, which is why handle reads
 * byPhone again after tick.
 */
final class Workflow {
    static final String WAIT = "WAITING_FOR_INPUT";
    static final String PROCESSING = "PROCESSING";
    static final String ERROR = "WAITING_FOR_ERROR_RECOVERY";
    static final String TERMINATED = "TERMINATED";
    static final List<String> OUTCOMES = List.of("ACTIVE", "MARKED_FOR_CLOSURE", "CLOSED", "REJECTED");
    static final List<String> OKYC = List.of("create-customer", "external-bre0", "fetch-pan", "confirm-pan", "init-okyc",
        "authenticate-okyc", "aadhaar-details-display", "selfie", "personal-details", "loan-offer-display", "capture-bank-details",
        "documents-upload", "external-fund-transfer", "ACTIVE", "MARKED_FOR_CLOSURE", "CLOSED");
    static final List<String> DIGILOCKER = List.of("create-customer", "external-bre0", "fetch-pan", "confirm-pan",
        "digilocker-redirect", "aadhaar-details-display", "selfie", "personal-details", "loan-offer-display", "capture-bank-details",
        "documents-upload", "external-fund-transfer", "ACTIVE", "MARKED_FOR_CLOSURE", "CLOSED");
    private static final long OTP_LIFE_MS = 10 * 60_000;
    private static final String[][] MARITAL = {{"SINGLE", "Single"}, {"MARRIED", "Married"}, {"DIVORCED", "Divorced"}, {"WIDOWED", "Widowed"}};
    private static final String[][] EMPLOYMENT = {{"SALARIED", "Salaried"}, {"SELF_EMPLOYED", "Self-employed"}};
    private static final List<String> PURPOSES = List.of("Medical emergency", "Education", "Home renovation", "Travel", "Wedding",
        "Debt consolidation", "Other");
    private static final int[][] INCOME = {{10000, 25000}, {25000, 50000}, {50000, 100000}, {100000, 200000}};

    /** One customer, known by mobile number, with the workflow state and what each step gathered. */
    static final class Customer {
        final String phone;
        final String token;
        final String userId;
        boolean digilocker;
        final List<JsonObject> accounts = new ArrayList<>();
        String step = "create-customer";
        String state = WAIT;
        String error;
        Runnable pending;
        long pendingAt;
        String loginOtp;
        long loginOtpAt;
        int loginTries;
        String deviceDetails;
        String applicationId;
        Double lat;
        Double lng;
        String pan;
        String[] holder;
        String aadhaar;
        String captcha;
        String captchaImage;
        String aadhaarOtp;
        String photo;
        String digilockerSession;
        int faceScore = -1;
        String email;
        int monthlyIncome;
        boolean salaried = true;
        List<Loans.Offer> offers;
        Loans.Offer accepted;
        JsonObject account;
        String esignOtp;
        long esignOtpAt;
        String signedIp;
        LocalDate signedOn;
        Loans.Loan loan;

        Customer(String phone, String token, String userId) {
            this.phone = phone;
            this.token = token;
            this.userId = userId;
        }

        String name() {
            return holder == null ? "Customer " + phone.substring(6)
                : (holder[0] + " " + holder[1] + " " + holder[2]).replace("  ", " ");
        }
    }

    final Map<String, Customer> byPhone = new HashMap<>();
    private final Map<String, Customer> byToken = new HashMap<>();
    private final Map<String, String> payLinks = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> issued = new HashMap<>();
    final Map<String, String> lastBodies = new HashMap<>();
    private final Random random = new Random();
    private final String base;
    String minVersion;
    private final String softVersion;
    boolean interrupted;
    private final boolean digilockerDefault;
    private final int savedAccountsDefault;
    private final long processingMs;
    private final long settleMs;
    private final int faceThreshold;
    private int sequence = 1000;
    private boolean seeding;

    Workflow(String base, Map<String, String> options) {
        this.base = base;
        minVersion = options.getOrDefault("min-version", "1.0.0");
        softVersion = options.getOrDefault("soft-version", minVersion);
        digilockerDefault = options.getOrDefault("kyc", "okyc").equals("digilocker");
        savedAccountsDefault = Integer.parseInt(options.getOrDefault("saved-accounts", "0"));
        processingMs = Long.parseLong(options.getOrDefault("processing-ms", "2000"));
        settleMs = Long.parseLong(options.getOrDefault("settle-ms", "5000"));
        faceThreshold = Integer.parseInt(options.getOrDefault("face-threshold", "60"));
    }

    // ---- customers ----

    Customer customer(String phone) {
        if (phone == null || !Registry.PHONE.matcher(phone).matches()) {
            throw new Refused(400, "Enter a valid 10-digit mobile number");
        }
        Customer c = byPhone.get(phone);
        if (c == null) {
            c = new Customer(phone, UUID.randomUUID().toString().replace("-", ""), "U" + (++sequence));
            c.digilocker = digilockerDefault;
            setSavedAccounts(c, savedAccountsDefault);
            byPhone.put(phone, c);
            byToken.put(c.token, c);
        }
        return c;
    }

    /** A fresh workflow for the customer; the login, KYC route and saved accounts stay. */
    private Customer restart(Customer old) {
        Customer c = new Customer(old.phone, old.token, old.userId);
        c.digilocker = old.digilocker;
        c.accounts.addAll(old.accounts);
        c.deviceDetails = old.deviceDetails;
        c.lat = old.lat;
        c.lng = old.lng;
        byPhone.put(c.phone, c);
        byToken.put(c.token, c);
        return c;
    }

    void setSavedAccounts(Customer c, int count) {
        c.accounts.clear();
        for (int i = 0; i < count; i++) {
            String[] bank = Registry.BANKS[(Registry.seed(c.phone) + i) % Registry.BANKS.length];
            String number = String.valueOf(100_000_000_000L + (Registry.seed(c.phone + i) % 900_000_000_000L));
            addAccount(c, bank[0], number, bank[1] + "0" + String.format("%06d", Registry.seed(number) % 1_000_000));
        }
    }

    private JsonObject addAccount(Customer c, String bankName, String number, String ifsc) {
        for (JsonObject a : c.accounts) {
            if (a.get("accountNumber").getAsString().equals(number) && a.get("ifscCode").getAsString().equals(ifsc)) {
                return a;
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("accountId", "ACC" + (++sequence));
        a.addProperty("bankName", bankName);
        a.addProperty("accountNumber", number);
        a.addProperty("ifscCode", ifsc);
        c.accounts.add(a);
        return a;
    }

    private String otp(int digits) {
        return String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
    }

    private void issue(Customer c, String kind, String label, String value) {
        // No SMS is sent, although the login reply says the OTP was sent. Each code is only kept
        // in issued under kind:phone and printed to standard output.
        issued.put(kind + ":" + c.phone, value);
        if (!seeding) {
            System.out.println(label + " for " + c.phone + ": " + value);
            System.out.flush();
        }
    }

    // ---- the state machine ----

    /** Enters a step, waiting for input (or the outcome, for ACTIVE, MARKED_FOR_CLOSURE, CLOSED, REJECTED). */
    private void enter(Customer c, String step) {
        c.step = step;
        c.state = OUTCOMES.contains(step) ? TERMINATED : WAIT;
        c.error = null;
        c.pending = null;
        switch (step) {
            case "init-okyc" -> newCaptcha(c);
            case "digilocker-redirect" -> {
                c.digilockerSession = UUID.randomUUID().toString().replace("-", "");
                sessions.put(c.digilockerSession, c.phone);
            }
            case "loan-offer-display" -> c.offers = Loans.offers(c.monthlyIncome, c.salaried, LocalDate.now());
            // No money is sent. Once settleMs has passed and a request comes in, the loan is
            // simply created on the accepted terms and the customer reaches ACTIVE.
            case "external-fund-transfer" -> later(c, settleMs, () -> {
                fill(c, "external-fund-transfer");
                enter(c, "ACTIVE");
            });
            case "MARKED_FOR_CLOSURE" -> later(c, settleMs, () -> {
                c.loan.status = "CLOSED";
                enter(c, "CLOSED");
            });
            default -> {
            }
        }
    }

    private void later(Customer c, long ms, Runnable then) {
        c.pending = then;
        c.pendingAt = System.currentTimeMillis() + ms;
    }

    /** Works on for a while (state PROCESSING), then runs the outcome. */
    private void process(Customer c, Runnable outcome) {
        c.state = PROCESSING;
        later(c, processingMs, outcome);
    }

    void fail(Customer c, String message) {
        c.state = ERROR;
        c.error = message;
        c.pending = null;
    }

    void tick(Customer c) {
        if (c.pending != null && System.currentTimeMillis() >= c.pendingAt) {
            settle(c);
        }
    }

    void settle(Customer c) {
        Runnable p = c.pending;
        c.pending = null;
        if (p != null) {
            p.run();
        }
    }

    /** Fills in what completing a step gathers, with valid data (for seeding). */
    private void fill(Customer c, String step) {
        switch (step) {
            case "create-customer" -> c.applicationId = "APP" + (++sequence);
            case "external-bre0" -> {
                if (c.lat == null) {
                    c.lat = 12.9716;
                    c.lng = 77.5946;
                }
            }
            case "fetch-pan" -> setPan(c, c.pan != null ? c.pan : Registry.panFor(c.phone));
            case "init-okyc", "digilocker-redirect" -> c.aadhaar = c.aadhaar != null ? c.aadhaar : Registry.aadhaarFor(c.pan);
            case "selfie" -> c.faceScore = 90;
            case "personal-details" -> {
                c.email = (c.holder[0] + "." + c.holder[2] + "@example.com").toLowerCase(Locale.ROOT);
                c.monthlyIncome = 50000;
            }
            case "loan-offer-display" -> c.accepted = c.offers.get(0);
            case "capture-bank-details" -> c.account = c.accounts.isEmpty()
                ? addAccount(c, "HDFC Bank", "5010" + c.phone, "HDFC0001234") : c.accounts.get(0);
            case "documents-upload" -> {
                c.signedIp = "127.0.0.1";
                c.signedOn = LocalDate.now();
            }
            case "external-fund-transfer" -> c.loan = new Loans.Loan("LN" + LocalDate.now().toString().replace("-", "") + c.phone.substring(6)
                + (++sequence), c.accepted, LocalDate.now());
            case "ACTIVE" -> {
                c.loan.paid = c.loan.terms.months;
                c.loan.status = "MARKED_FOR_CLOSURE";
            }
            case "MARKED_FOR_CLOSURE" -> c.loan.status = "CLOSED";
            default -> {
            }
        }
    }

    String seed(String phone, String target) {
        Customer c = restart(customer(phone));
        if (target.equals("digilocker-redirect")) {
            c.digilocker = true;
        } else if (target.equals("init-okyc") || target.equals("authenticate-okyc")) {
            c.digilocker = false;
        }
        List<String> path = target.equals("REJECTED") ? List.of("create-customer", "REJECTED") : c.digilocker ? DIGILOCKER : OKYC;
        int end = path.indexOf(target);
        if (end < 0) {
            throw new Refused(400, "Unknown step " + target);
        }
        seeding = true;
        try {
            for (int i = 0; i < end; i++) {
                enter(c, path.get(i));
                fill(c, path.get(i));
            }
        } finally {
            seeding = false;
        }
        enter(c, target);
        if (c.pending != null) {
            // A seeded disbursal or closure takes its time from the customer's first request.
            c.pendingAt = Long.MAX_VALUE;
        }
        return c.token;
    }

    private void setPan(Customer c, String pan) {
        c.pan = pan;
        c.holder = Registry.holder(pan);
    }

    private void newCaptcha(Customer c) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            text.append(Images.CAPTCHA_CHARS.charAt(random.nextInt(32)));
        }
        c.captcha = text.toString();
        c.captchaImage = Images.base64Png(Images.captcha(c.captcha, random));
        issue(c, "captcha", "Captcha", c.captcha);
    }

    /**
     * The holder's Aadhaar photo. It is also written to a file whose path is printed, as the OTPs
     * are: the customer's own face, to show the phone's camera at the selfie step.
     */
    private String photo(Customer c) {
        if (c.photo == null) {
            c.photo = Images.base64Png(Images.portrait(Registry.seed(c.aadhaar + c.name())));
            Path file = Path.of(System.getProperty("java.io.tmpdir"), "aadhaar-photo-" + c.phone + ".png");
            try {
                Files.write(file, Base64.getDecoder().decode(c.photo));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            issue(c, "photo", "Aadhaar photo", file.toString());
        }
        return c.photo;
    }

    void ageLoan(Customer c, int days) {
        if (c.loan == null) {
            throw new Refused(409, "The customer has no loan");
        }
        c.loan.disbursedOn = c.loan.disbursedOn.minusDays(days);
    }

    double payIn(Customer c, boolean full) {
        Loans.Loan loan = c.loan;
        if (loan == null || !loan.status.equals("ACTIVE")) {
            throw new Refused(409, "There is no active loan to pay");
        }
        LocalDate today = LocalDate.now();
        List<Loans.Row> rows = loan.rows();
        double amount;
        if (full) {
            amount = loan.preClosure(today);
            loan.paid = rows.size();
        } else {
            int overdue = loan.overdue(today).size();
            int count = Math.max(1, overdue);
            amount = loan.lateFees(today) + rows.subList(loan.paid, loan.paid + count).stream().mapToInt(Loans.Row::emi).sum();
            loan.paid += count;
        }
        if (loan.paid >= rows.size()) {
            loan.status = "MARKED_FOR_CLOSURE";
            enter(c, "MARKED_FOR_CLOSURE");
        }
        return amount;
    }

    // ---- replies ----

    JsonObject stateData(Customer c) {
        JsonObject module = new JsonObject();
        module.addProperty("name", c.step);
        JsonObject data = moduleData(c);
        if (data != null) {
            module.add("data", data);
        }
        if (c.error != null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", c.error);
            module.add("error", error);
        }
        JsonObject d = new JsonObject();
        d.addProperty("state", c.state);
        d.addProperty("atrWorkflowModuleStatus", interrupted ? "ATTR_SERVER_INTERRUPTED" : "ALLOWED");
        d.add("module", module);
        if (interrupted) {
            JsonObject e = new JsonObject();
            e.addProperty("errorCode", "ATTR_SERVER_INTERRUPTED");
            e.addProperty("errorMessage", "The service is interrupted for a while; try again shortly");
            d.add("atrWorkflowModuleError", e);
        }
        return d;
    }

    private JsonObject moduleData(Customer c) {
        JsonObject d = new JsonObject();
        switch (c.step) {
            case "confirm-pan" -> {
                d.addProperty("pan", c.pan);
                d.addProperty("firstName", c.holder[0]);
                if (!c.holder[1].isEmpty()) {
                    d.addProperty("middleName", c.holder[1]);
                }
                d.addProperty("lastName", c.holder[2]);
                d.addProperty("name", c.name());
                d.addProperty("gender", c.holder[3]);
                d.addProperty("dob", c.holder[4]);
            }
            case "init-okyc" -> {
                JsonObject captcha = new JsonObject();
                captcha.addProperty("image", c.captchaImage);
                d.add("captcha", captcha);
            }
            case "digilocker-redirect" -> d.addProperty("redirectUrl", base + "digilocker/" + c.digilockerSession);
            case "aadhaar-details-display" -> {
                d.addProperty("name", c.name());
                d.addProperty("aadhaarNumber", c.aadhaar);
                d.addProperty("gender", c.holder[3]);
                d.addProperty("dob", c.holder[4]);
                JsonObject address = new JsonObject();
                address.addProperty("completeAddress", Registry.address(c.aadhaar, c.lat, c.lng));
                d.add("address", address);
                d.addProperty("photo", photo(c));
            }
            case "selfie" -> d.addProperty("photo", photo(c));
            case "loan-offer-display" -> {
                JsonObject product = new JsonObject();
                product.addProperty("productCode", "PERSONAL_LOAN");
                product.addProperty("loanAmount", c.offers.get(0).amount);
                JsonArray offers = new JsonArray();
                c.offers.forEach(o -> offers.add(o.json()));
                product.add("offers", offers);
                JsonArray products = new JsonArray();
                products.add(product);
                d.add("productLoanOffers", products);
            }
            case "capture-bank-details" -> {
                JsonArray accounts = new JsonArray();
                c.accounts.forEach(accounts::add);
                d.add("bankAccounts", accounts);
            }
            case "documents-upload", "external-fund-transfer" -> {
                d.addProperty("loanAmount", c.accepted.amount);
                d.addProperty("disbursementAmount", c.accepted.disbursable());
                d.addProperty("repaymentAmount", c.accepted.emi());
                JsonArray dates = new JsonArray();
                c.accepted.schedule.forEach(r -> dates.add(r.end().toString()));
                d.add("repaymentSchedule", dates);
            }
            default -> {
                return null;
            }
        }
        return d;
    }

    private Reply state(Customer c, Req r) {
        JsonObject body = new JsonObject();
        body.addProperty("requestId", r.header("request-id"));
        body.addProperty("responseCode", 0);
        body.addProperty("responseMessage", "OK");
        JsonObject response = new JsonObject();
        response.add("data", stateData(c));
        body.add("response", response);
        return Reply.json(200, body).header("user-id", c.userId);
    }

    private static Reply ok(JsonObject body) {
        if (!body.has("responseCode")) {
            body.addProperty("responseCode", 0);
        }
        return Reply.json(200, body);
    }

    // ---- requests ----

    Reply handle(Req r) {
        String p = r.path();
        if (p.isEmpty()) {
            JsonObject ip = new JsonObject();
            ip.addProperty("ip", r.remote());
            return Reply.json(200, ip);
        }
        if (p.startsWith("digilocker/")) {
            return digilockerPage(p.substring("digilocker/".length()).split("/"), r);
        }
        if (p.startsWith("payin/pay/")) {
            return payPage(p.substring("payin/pay/".length()).split("/"));
        }
        switch (p) {
            case "auth/initiate-otp":
                return initiateOtp(post(r));
            case "auth/submit-otp":
                return submitOtp(post(r));
            case "auth/app-version":
                return appVersion();
            case "fmfl/v2/face-match":
                return faceMatch(post(r));
            case "fl/v2/liveness-config":
                return livenessConfig(post(r));
            case "fl/v2/liveness":
                return liveness(post(r));
            default:
                break;
        }
        String token = r.header("xcc-auth");
        if (token == null || token.isBlank()) {
            throw new Refused(401, "Sign in first: the xcc-auth token is missing");
        }
        Customer c = byToken.get(token);
        if (c == null) {
            throw new Refused(401, "Sign in again: the xcc-auth token is not known");
        }
        if (c.pendingAt == Long.MAX_VALUE) {
            c.pendingAt = System.currentTimeMillis() + settleMs;
        }
        tick(c);
        c = byPhone.get(c.phone);
        switch (p) {
            case "customer/state":
                return state(c, r);
            case "customer/verify-email":
                return verifyEmail(r);
            case "static-content/get-data/PERSONAL_DETAILS":
                return personalDetailsContent();
            case "banks":
                return banks();
            case "loan/get-loan-details":
                return loanDetails(c);
            case "loan-document/view/KEY_FACT_STATEMENT":
            case "loan-document/view/SANCTION_LETTER":
            case "loan-document/view/LOAN_AGREEMENT":
                return document(c, post(r), p.substring(p.lastIndexOf('/') + 1));
            case "payin/initiate":
                return payinInitiate(c, post(r));
            default:
                break;
        }
        if (p.startsWith("customer/") || p.startsWith("user-kyc/")
            || p.startsWith("log-app-consent/") || p.startsWith("loan-offer/") || p.startsWith("loan-document/")) {
            post(r);
            JsonObject body = r.json();
            if (p.equals("log-app-consent/initial-app-permission")) {
                location(c, body);
            }
            if (!interrupted) {
                step(c, p, body, r);
            }
            return state(byPhone.get(c.phone), r);
        }
        throw new Refused(404, "No such path: /" + p);
    }

    private static Req post(Req r) {
        if (!r.method().equals("POST")) {
            throw new Refused(405, r.method() + " is not served at /" + r.path() + "; use POST");
        }
        return r;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString().trim();
    }

    private static JsonObject obj(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static Double number(JsonObject o, String name) {
        try {
            String s = str(o, name);
            return s == null ? null : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer integer(JsonObject o, String name) {
        Double d = number(o, name);
        return d == null ? null : d.intValue();
    }

    private static void expect(Customer c, String... steps) {
        if (c.state.equals(PROCESSING)) {
            throw new Refused(409, "Step " + c.step + " is still being processed; read customer/state again shortly");
        }
        if (c.state.equals(ERROR)) {
            throw new Refused(409, "Step " + c.step + " is waiting for error recovery");
        }
        if (!List.of(steps).contains(c.step)) {
            throw new Refused(409, "This is not expected now: the application is at step " + c.step);
        }
    }

    // ---- login ----

    private Reply initiateOtp(Req r) {
        JsonObject b = r.json();
        String phone = str(b, "phone");
        String country = str(b, "countryCode");
        if (phone == null || !Registry.PHONE.matcher(phone).matches() || (country != null && !country.equals("+91"))) {
            throw new Refused(400, "Enter a valid 10-digit Indian mobile number");
        }
        Customer c = customer(phone);
        c.loginOtp = otp(4);
        c.loginOtpAt = System.currentTimeMillis();
        c.loginTries = 0;
        issue(c, "login", "OTP", c.loginOtp);
        JsonObject request = new JsonObject();
        request.addProperty("phone", phone);
        request.addProperty("countryCode", "+91");
        JsonObject body = new JsonObject();
        body.add("initiateOTPRequest", request);
        body.addProperty("responseMessage", "OTP sent to +91 " + Registry.mask(phone));
        return ok(body);
    }

    private Reply submitOtp(Req r) {
        JsonObject b = r.json();
        String phone = str(b, "phone");
        Customer c = phone == null ? null : byPhone.get(phone);
        if (c == null || c.loginOtp == null) {
            throw new Refused(400, "Request an OTP for this number first");
        }
        if (System.currentTimeMillis() - c.loginOtpAt > OTP_LIFE_MS) {
            c.loginOtp = null;
            throw new Refused(401, "The OTP has expired; request a new one");
        }
        if (!c.loginOtp.equals(str(b, "otp"))) {
            if (++c.loginTries >= 5) {
                c.loginOtp = null;
                throw new Refused(401, "Too many wrong OTPs; request a new one");
            }
            throw new Refused(401, "The OTP is incorrect");
        }
        c.loginOtp = null;
        c.deviceDetails = str(b, "deviceDetails");
        JsonObject request = new JsonObject();
        request.addProperty("phone", phone);
        request.addProperty("countryCode", "+91");
        JsonObject body = new JsonObject();
        body.add("submitOTPRequest", request);
        body.addProperty("responseMessage", "OTP verified");
        return ok(body).header("xcc-auth", c.token).header("user-id", c.userId);
    }

    private Reply appVersion() {
        JsonObject body = new JsonObject();
        body.addProperty("minimumSoftUpdateAllowedAndroidAppVersion", softVersion);
        body.addProperty("minimumSoftUpdateAllowedIOSAppVersion", softVersion);
        body.addProperty("minimumForceUpdateAllowedAndroidAppVersion", minVersion);
        body.addProperty("minimumForceUpdateAllowedIOSAppVersion", minVersion);
        body.addProperty("serverDown", false);
        body.addProperty("serverDownMessage", "");
        JsonObject data = new JsonObject();
        data.addProperty("version", minVersion);
        JsonObject response = new JsonObject();
        response.add("data", data);
        body.add("response", response);
        return Reply.json(200, body);
    }

    // ---- the workflow steps ----

    private void location(Customer c, JsonObject b) {
        Double lat = number(b, "latitude");
        Double lng = number(b, "longitude");
        if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            throw new Refused(400, "The location needs a valid latitude and longitude");
        }
        c.lat = lat;
        c.lng = lng;
    }

    private void step(Customer c, String p, JsonObject b, Req r) {
        switch (p) {
            case "customer/create-customer-workflow" -> {
                if (c.step.equals("CLOSED") || c.step.equals("REJECTED")) {
                    enter(restart(c), "create-customer");
                }
            }
            case "customer/create-customer-application" -> {
                expect(c, "create-customer");
                c.applicationId = "APP" + (++sequence);
                enter(c, "external-bre0");
            }
            case "customer/move-back-from/confirm-pan" -> {
                expect(c, "confirm-pan");
                c.pan = null;
                enter(c, "fetch-pan");
            }
            case "customer/move-back-from/authenticate-okyc" -> {
                expect(c, "authenticate-okyc");
                c.aadhaarOtp = null;
                enter(c, "init-okyc");
            }
            case "log-app-consent/initial-app-permission" -> {
                if (c.step.equals("external-bre0") && c.state.equals(WAIT)) {
                    boolean inIndia = Registry.inIndia(c.lat, c.lng);
                    process(c, () -> enter(c, inIndia ? "fetch-pan" : "REJECTED"));
                }
            }
            case "user-kyc/fetch-pan" -> fetchPan(c, b);
            case "user-kyc/confirm-pan" -> confirmPan(c, b);
            case "user-kyc/init-kyc" -> initKyc(c, b);
            case "user-kyc/refresh-captcha" -> {
                expect(c, "init-okyc");
                newCaptcha(c);
            }
            case "user-kyc/authenticate-okyc" -> authenticateOkyc(c, b);
            case "user-kyc/confirm-aadhaar" -> confirmAadhaar(c, b);
            case "user-kyc/digilocker-redirect-confirmation" -> {
                expect(c, "digilocker-redirect");
                String ok = r.query().get("isSuccessful");
                if ("true".equals(ok)) {
                    c.aadhaar = c.aadhaar != null ? c.aadhaar : Registry.aadhaarFor(c.pan);
                    enter(c, "aadhaar-details-display");
                } else if ("false".equals(ok)) {
                    fail(c, "DigiLocker did not share the Aadhaar details. Try again.");
                } else {
                    throw new Refused(400, "isSuccessful must be true or false");
                }
            }
            case "user-kyc/capture-selfie" -> {
                expect(c, "selfie");
                Integer score = integer(b, "faceMatchScore");
                if (score == null || score < 0 || score > 100) {
                    throw new Refused(400, "faceMatchScore must be a whole number from 0 to 100");
                }
                if (score >= faceThreshold) {
                    c.faceScore = score;
                    enter(c, "personal-details");
                } else {
                    fail(c, "The selfie does not match the Aadhaar photo (score " + score + ", at least " + faceThreshold
                        + " needed). Take the selfie again.");
                }
            }
            case "user-kyc/personal-details" -> personalDetails(c, b);
            case "loan-offer/acceptance" -> {
                expect(c, "loan-offer-display");
                c.accepted = selectedOffer(c, b);
                enter(c, "capture-bank-details");
            }
            case "user-kyc/capture-bank-details" -> bankDetails(c, b);
            case "loan-document/generate-doc-signing-otp" -> {
                expect(c, "documents-upload");
                c.esignOtp = otp(6);
                c.esignOtpAt = System.currentTimeMillis();
                issue(c, "esign", "e-sign OTP", c.esignOtp);
            }
            case "loan-document/submit-doc-signing-otp" -> submitEsign(c, b);
            default -> {
                if (p.startsWith("customer/work-flow-module-error/")) {
                    String errorStep = p.substring("customer/work-flow-module-error/".length());
                    if (!c.state.equals(ERROR)) {
                        throw new Refused(409, "There is no error to recover at step " + errorStep);
                    }
                    if (!c.step.equals(errorStep)) {
                        throw new Refused(409, "The error is at step " + c.step + ", not " + errorStep);
                    }
                    enter(c, c.step);
                } else {
                    throw new Refused(404, "No such path: /" + p);
                }
            }
        }
    }

    private void fetchPan(Customer c, JsonObject b) {
        expect(c, "fetch-pan");
        String pan = str(b, "pan");
        pan = pan == null ? "" : pan.toUpperCase(Locale.ROOT);
        if (!Registry.PAN_ANY_HOLDER.matcher(pan).matches()) {
            throw new Refused(400, "Enter a valid PAN: 5 letters, 4 digits, 1 letter");
        }
        if (!Registry.PAN.matcher(pan).matches()) {
            throw new Refused(400, "Only an individual's PAN (fourth letter P) can be used");
        }
        setPan(c, pan);
        enter(c, "confirm-pan");
    }

    private void confirmPan(Customer c, JsonObject b) {
        expect(c, "confirm-pan");
        String status = String.valueOf(str(b, "status"));
        String pan = str(b, "pan");
        switch (status) {
            case "CONFIRMED", "update" -> {
                if (pan != null && !pan.equalsIgnoreCase(c.pan)) {
                    throw new Refused(400, "The PAN does not match the one fetched");
                }
                enter(c, c.digilocker ? "digilocker-redirect" : "init-okyc");
            }
            case "DENIED", "retake" -> {
                c.pan = null;
                enter(c, "fetch-pan");
            }
            default -> throw new Refused(400, "status must be CONFIRMED or DENIED");
        }
    }

    private void initKyc(Customer c, JsonObject b) {
        expect(c, "init-okyc");
        String aadhaar = String.valueOf(str(b, "aadhaar")).replace(" ", "");
        String captcha = str(b, "captcha");
        if (!Registry.validAadhaar(aadhaar)) {
            throw new Refused(400, "Enter a valid 12-digit Aadhaar number");
        }
        if (captcha == null || captcha.isEmpty()) {
            throw new Refused(400, "Enter the captcha text");
        }
        if (!captcha.equalsIgnoreCase(c.captcha)) {
            c.captcha = null;
            fail(c, "The captcha text does not match the image. Try again with a new captcha.");
            return;
        }
        c.aadhaar = aadhaar;
        c.photo = null;
        c.aadhaarOtp = otp(6);
        issue(c, "aadhaar", "Aadhaar OTP", c.aadhaarOtp);
        enter(c, "authenticate-okyc");
    }

    private void authenticateOkyc(Customer c, JsonObject b) {
        expect(c, "authenticate-okyc");
        String otp = str(b, "otp");
        if ((otp == null || otp.isEmpty()) && b.entrySet().stream().anyMatch(e -> e.getValue().toString().contains("RE_TRIGGER"))) {
            c.aadhaarOtp = otp(6);
            issue(c, "aadhaar", "Aadhaar OTP", c.aadhaarOtp);
            return;
        }
        if (otp == null || !otp.matches("[0-9]{6}")) {
            throw new Refused(400, "Enter the 6-digit OTP sent to the mobile number linked to Aadhaar");
        }
        if (!otp.equals(c.aadhaarOtp)) {
            fail(c, "The OTP is incorrect. Check it and try again.");
            return;
        }
        c.aadhaarOtp = null;
        enter(c, "aadhaar-details-display");
    }

    private void confirmAadhaar(Customer c, JsonObject b) {
        expect(c, "aadhaar-details-display");
        String aadhaar = String.valueOf(str(b, "aadhaar")).replace(" ", "");
        switch (String.valueOf(str(b, "status"))) {
            case "CONFIRMED" -> {
                if (!aadhaar.equals(c.aadhaar) && !aadhaar.equals(Registry.mask(c.aadhaar))) {
                    throw new Refused(400, "The Aadhaar number does not match the one verified");
                }
                enter(c, "selfie");
            }
            case "DENIED" -> {
                c.aadhaar = null;
                c.photo = null;
                enter(c, c.digilocker ? "digilocker-redirect" : "init-okyc");
            }
            default -> throw new Refused(400, "status must be CONFIRMED or DENIED");
        }
    }

    private static boolean oneOf(String value, String[][] choices) {
        for (String[] choice : choices) {
            if (choice[0].equalsIgnoreCase(value) || choice[1].equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean goodEmail(String email) {
        return email != null && Registry.EMAIL.matcher(email).matches()
            && !Registry.DISPOSABLE_MAIL.contains(email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT));
    }

    private void personalDetails(Customer c, JsonObject b) {
        expect(c, "personal-details");
        JsonObject customer = obj(b, "customer");
        if (customer == null) {
            throw new Refused(400, "The customer's details are missing");
        }
        String email = str(customer, "email");
        if (!goodEmail(email)) {
            throw new Refused(400, "Enter a valid e-mail address");
        }
        String employment = str(customer, "employmentType");
        if (!oneOf(employment, EMPLOYMENT)) {
            throw new Refused(400, "Choose an employment type");
        }
        if (!oneOf(str(customer, "maritalStatus"), MARITAL)) {
            throw new Refused(400, "Choose a marital status");
        }
        JsonObject income = obj(customer, "annualIncome");
        JsonObject range = obj(income, "value");
        Integer min = integer(range, "min");
        Integer max = integer(range, "max");
        if (min == null || max == null || min < 0 || max <= 0 || min > max) {
            throw new Refused(400, "Choose an income range");
        }
        String type = String.valueOf(str(income, "type")).toUpperCase(Locale.ROOT);
        int monthly = (min + max) / 2 / (type.contains("ANNUAL") || type.contains("YEAR") ? 12 : 1);
        JsonObject application = obj(b, "application");
        String purpose = str(application, "loanPurpose");
        if (purpose != null && PURPOSES.stream().noneMatch(purpose::equalsIgnoreCase)) {
            throw new Refused(400, "Choose a loan purpose");
        }
        if (application != null && application.has("references") && application.get("references").isJsonArray()) {
            for (JsonElement e : application.getAsJsonArray("references")) {
                JsonObject ref = e.isJsonObject() ? e.getAsJsonObject() : null;
                String mobile = str(ref, "mobileNumber");
                if (str(ref, "name") == null || str(ref, "name").isEmpty() || mobile == null
                    || !Registry.PHONE.matcher(mobile).matches() || mobile.equals(c.phone)) {
                    throw new Refused(400, "Each reference needs a name and a 10-digit mobile number other than yours");
                }
            }
        }
        c.email = email;
        c.salaried = employment.toUpperCase(Locale.ROOT).startsWith("SALARIED");
        c.monthlyIncome = monthly;
        enter(c, "loan-offer-display");
    }

    /** The offer a LoanSummaryRequest selects, checked against the offers made. */
    private static Loans.Offer selectedOffer(Customer c, JsonObject b) {
        if (c.offers == null) {
            throw new Refused(409, "No offer has been made yet");
        }
        JsonObject selected = obj(obj(b, "loanOfferAccepted"), "selectedLoanOffer");
        JsonObject tenure = obj(selected, "tenure");
        Integer amount = integer(selected, "selectedLoanAmount");
        Integer months = integer(tenure, "months");
        Loans.Offer offer = null;
        for (Loans.Offer o : c.offers) {
            if (amount != null && amount == o.amount && months != null && months == o.months
                && "PERSONAL_LOAN".equals(str(selected, "productCode"))) {
                offer = o;
            }
        }
        if (offer == null) {
            throw new Refused(400, "The selected offer is not one of the offers made");
        }
        JsonObject details = obj(b, "loanDetails");
        if (details != null) {
            boolean same = eq(integer(details, "disbursementAmount"), offer.disbursable()) && eq(integer(details, "repaymentAmount"), offer.emi())
                && eq(integer(details, "totalNoOfInstallments"), offer.months) && eq(integer(details, "rateOfInterest"), offer.rate)
                && eq(integer(details, "totalProcessingFee"), offer.fee);
            if (!same) {
                throw new Refused(400, "The loan details do not match the selected offer");
            }
        }
        return offer;
    }

    private static boolean eq(Integer sent, int expected) {
        return sent == null || sent == expected;
    }

    private void bankDetails(Customer c, JsonObject b) {
        expect(c, "capture-bank-details");
        String selection = String.valueOf(str(b, "selectionType"));
        if (selection.equals("USE_EXISTING")) {
            String id = str(b, "accountId");
            JsonObject account = c.accounts.stream().filter(a -> a.get("accountId").getAsString().equals(id)).findFirst()
                .orElseThrow(() -> new Refused(400, "There is no saved account " + id));
            process(c, () -> {
                c.account = account;
                enter(c, "documents-upload");
            });
            return;
        }
        if (!selection.equals("CREATE_NEW")) {
            throw new Refused(400, "selectionType must be CREATE_NEW or USE_EXISTING");
        }
        JsonObject d = obj(b, "accountDetails");
        String number = str(d, "accountNumber");
        String ifsc = String.valueOf(str(d, "ifscCode")).toUpperCase(Locale.ROOT);
        String type = str(d, "bankAccountType");
        String bankName = str(d, "bankName");
        if (number == null || !Registry.ACCOUNT.matcher(number).matches()) {
            throw new Refused(400, "Enter a valid account number (9 to 18 digits)");
        }
        if (!Registry.IFSC.matcher(ifsc).matches()) {
            throw new Refused(400, "Enter a valid IFSC code, e.g. HDFC0001234");
        }
        if (!"SAVINGS".equals(type) && !"CURRENT".equals(type)) {
            throw new Refused(400, "bankAccountType must be SAVINGS or CURRENT");
        }
        if (bankName == null || bankName.isEmpty()) {
            throw new Refused(400, "Choose the bank");
        }
        // the penny drop: a rupee to the account at the branch the IFSC names
        String ifscBank = Registry.bankOfIfsc(ifsc);
        // Unlike a real penny drop, no money moves. The account passes only when the bank code at
        // the start of the IFSC belongs to the bank name the customer chose.
        process(c, () -> {
            if (ifscBank == null || !ifscBank.equalsIgnoreCase(bankName)) {
                fail(c, "The account could not be verified: IFSC " + ifsc + " is not a branch of " + bankName + ".");
            } else {
                c.account = addAccount(c, ifscBank, number, ifsc);
                enter(c, "documents-upload");
            }
        });
    }

    private void submitEsign(Customer c, JsonObject b) {
        expect(c, "documents-upload");
        if (c.esignOtp == null || System.currentTimeMillis() - c.esignOtpAt > OTP_LIFE_MS) {
            throw new Refused(400, "Request an e-sign OTP first");
        }
        if (!c.esignOtp.equals(str(b, "otp"))) {
            throw new Refused(400, "The e-sign OTP is incorrect");
        }
        String ip = str(obj(b, "userSigningDetails"), "ipAddress");
        if (ip == null || ip.isEmpty()) {
            throw new Refused(400, "The signer's IP address is missing");
        }
        c.esignOtp = null;
        c.signedIp = ip;
        c.signedOn = LocalDate.now();
        enter(c, "external-fund-transfer");
    }

    // ---- reference data, documents, loan ----

    private static Reply verifyEmail(Req r) {
        String email = r.query().get("email");
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("isVerified", goodEmail(email));
        body.addProperty("responseMessage", goodEmail(email) ? "The e-mail address can be used" : "The e-mail address cannot be used");
        return ok(body);
    }

    private static Reply personalDetailsContent() {
        JsonObject data = new JsonObject();
        JsonArray marital = new JsonArray();
        for (String[] m : MARITAL) {
            JsonObject o = new JsonObject();
            o.addProperty("type", m[0]);
            o.addProperty("value", m[1]);
            marital.add(o);
        }
        data.add("maritalStatus", marital);
        JsonArray purposes = new JsonArray();
        PURPOSES.forEach(purposes::add);
        data.add("loanPurpose", purposes);
        JsonArray employment = new JsonArray();
        for (String[] m : EMPLOYMENT) {
            JsonObject o = new JsonObject();
            o.addProperty("type", m[0]);
            o.addProperty("value", m[1]);
            employment.add(o);
        }
        data.add("employmentType", employment);
        JsonArray incomes = new JsonArray();
        for (int[] range : INCOME) {
            JsonObject o = new JsonObject();
            o.addProperty("min", range[0]);
            o.addProperty("max", range[1]);
            o.addProperty("value", String.format("Rs. %,d - Rs. %,d a month", range[0], range[1]));
            incomes.add(o);
        }
        data.add("monthlyIncomeRange", incomes);
        JsonObject body = new JsonObject();
        body.addProperty("responseMessage", "OK");
        body.add("data", data);
        return ok(body);
    }

    private static Reply banks() {
        JsonArray list = new JsonArray();
        for (String[] bank : Registry.BANKS) {
            JsonObject o = new JsonObject();
            o.addProperty("name", bank[0]);
            o.addProperty("ifscPrefix", bank[1]);
            list.add(o);
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("bankDetails", list);
        return ok(body);
    }

    private Reply document(Customer c, Req r, String type) {
        List<String> lines = new ArrayList<>();
        Loans.Offer offer;
        String today = LocalDate.now().toString();
        if (type.equals("LOAN_AGREEMENT")) {
            if (c.accepted == null || c.account == null) {
                throw new Refused(409, "The loan agreement is made once an offer is accepted and a bank account given");
            }
            offer = c.loan != null ? c.loan.terms : c.accepted;
        } else {
            offer = selectedOffer(c, r.json());
        }
        lines.add("Date: " + today + (c.applicationId == null ? "" : "    Application: " + c.applicationId));
        lines.add("Borrower: " + c.name() + "    PAN: " + c.pan + "    Mobile: +91 " + c.phone);
        if (c.aadhaar != null && c.lat != null) {
            lines.add("Address: " + Registry.address(c.aadhaar, c.lat, c.lng));
        }
        lines.add("");
        lines.add("Loan amount:          " + Loans.rupees(offer.amount));
        lines.add("Processing fee:       " + Loans.rupees(offer.fee) + " + GST " + Loans.rupees(offer.feeTax));
        lines.add("Net amount disbursed: " + Loans.rupees(offer.disbursable()));
        lines.add("Tenure:               " + offer.months + " monthly instalments");
        lines.add("Interest rate:        " + offer.rate + " % a year (reducing balance)");
        lines.add("Monthly instalment:   " + Loans.rupees(offer.emi()));
        lines.add("Total interest:       " + Loans.rupees(offer.totalInterest()));
        lines.add("Total repayable:      " + Loans.rupees(offer.totalRepayable()));
        lines.add("Annual percentage rate (APR): " + offer.apr() + " %");
        lines.add("Late payment fee:     2 % of each overdue instalment");
        lines.add("");
        String title;
        switch (type) {
            case "KEY_FACT_STATEMENT" -> title = "KEY FACT STATEMENT";
            case "SANCTION_LETTER" -> {
                title = "SANCTION LETTER";
                lines.add(0, "Dear " + c.name() + ",");
                lines.add(1, "We are pleased to sanction your personal loan on the terms below, valid for 7 days from " + today + ".");
            }
            default -> {
                title = "LOAN AGREEMENT";
                lines.add("Disbursal account: " + c.account.get("bankName").getAsString() + "  A/c "
                    + Registry.mask(c.account.get("accountNumber").getAsString()) + "  IFSC " + c.account.get("ifscCode").getAsString());
                lines.add("The borrower agrees to repay the instalments below on their due dates.");
                if (c.signedOn != null) {
                    lines.add("Signed electronically with OTP on " + c.signedOn + " from IP address " + c.signedIp + ".");
                }
                lines.add("");
            }
        }
        lines.addAll(Loans.scheduleLines(offer.schedule));
        JsonObject body = new JsonObject();
        body.addProperty("content", Base64.getEncoder().encodeToString(Loans.pdf(title, lines)));
        body.addProperty("responseCode", 0);
        body.addProperty("responseMessage", "OK");
        body.addProperty("requestId", r.header("request-id") == null ? UUID.randomUUID().toString() : r.header("request-id"));
        body.addProperty("loanDocumentType", type);
        return ok(body);
    }

    private static Reply loanDetails(Customer c) {
        if (c.loan == null) {
            throw new Refused(404, "There is no loan for this customer yet");
        }
        JsonObject body = new JsonObject();
        body.addProperty("loanStatus", c.loan.status);
        body.addProperty("responseMessage", "OK");
        body.add("loanDetails", c.loan.details(c.name(), LocalDate.now()));
        return Reply.json(200, body);
    }

    private Reply payinInitiate(Customer c, Req r) {
        JsonObject body = new JsonObject();
        if (c.loan == null || !c.loan.status.equals("ACTIVE")) {
            body.addProperty("responseCode", 105);
            body.addProperty("responseMessage", "There is nothing to pay on this loan");
            return Reply.json(200, body);
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        payLinks.put(key, c.phone);
        JsonObject response = new JsonObject();
        response.addProperty("status", 1);
        response.addProperty("data", base + "payin/pay/" + key);
        body.addProperty("responseMessage", "Pay-in link created");
        body.add("response", response);
        return ok(body);
    }

    // ---- pages ----

    private Reply payPage(String[] parts) {
        String phone = payLinks.get(parts[0]);
        if (phone == null) {
            return Reply.html(410, "Link not valid", "<p>This payment link is not known.</p>");
        }
        Customer c = byPhone.get(phone);
        tick(c);
        JsonObject d = c.loan == null ? new JsonObject() : c.loan.details(c.name(), LocalDate.now());
        if (!d.has("preClosureAmount")) {
            return Reply.html(409, "Nothing to pay", "<p>There is nothing to pay on this loan.</p>");
        }
        return Reply.html(200, "Pay loan " + c.loan.accountNumber, "<p>" + c.name() + "</p>"
            + "<p>Amount due: " + Loans.rupees(d.get("emiDueAmount").getAsDouble()) + "</p>"
            + "<p>To close the loan: " + Loans.rupees(d.get("preClosureAmount").getAsDouble()) + "</p>"
            + "<p>Nothing was paid: this page takes no payment.</p>");
    }

    private Reply digilockerPage(String[] parts, Req r) {
        String phone = sessions.get(parts[0]);
        if (phone == null) {
            return Reply.html(404, "DigiLocker", "<p>This sign-in link is not known.</p>");
        }
        if (parts.length > 1) {
            boolean success = "success".equals(r.query().get("status"));
            return Reply.html(200, "DigiLocker", success ? "<p>Your Aadhaar has been shared. Return to the app.</p>"
                : "<p>Sharing was cancelled. Return to the app.</p>");
        }
        String link = base + "digilocker/" + parts[0] + "/successfull_digilocker_kyc?status=";
        // Unlike DigiLocker, no sign-in is asked: the session key alone shows this consent page.
        // Allow and Deny only return a message, and the app reports the result itself through
        // digilocker-redirect-confirmation.
        return Reply.html(200, "DigiLocker", "<p>Signed in as +91 " + Registry.mask(phone) + ".</p>"
            + "<p>The lender asks to see your Aadhaar card held in DigiLocker.</p>"
            + "<p><a id=\"allow\" href=\"" + link + "success\">Allow</a></p><p><a id=\"deny\" href=\"" + link + "cancel\">Deny</a></p>");
    }

    // ---- face service ----

    private static void credentials(Req r) {
        String auth = String.valueOf(r.header("Authorization"));
        String[] parts = auth.split(" ", 2);
        boolean ok = false;
        if (parts.length == 2 && (parts[0].equals("Basic") || parts[0].equals("Bearer"))) {
            try {
                String pair = new String(Base64.getDecoder().decode(parts[1].trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                // Any id and secret pass here. Only the shape is checked: base64 of text with a
                // colon that is neither first nor last.
                ok = colon > 0 && colon < pair.length() - 1;
            } catch (IllegalArgumentException e) {
                ok = false;
            }
        }
        if (!ok) {
            throw new Refused(401, "Authorization must be Basic or Bearer with base64 of id:secret");
        }
    }

    private static JsonObject faceReply(JsonObject result) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.addProperty("statusCode", "200");
        body.addProperty("reqId", UUID.randomUUID().toString());
        body.add("result", result);
        return body;
    }

    private static BufferedImage image(JsonObject b, String name) {
        BufferedImage image = Images.decode(str(b, name));
        if (image == null) {
            throw new Refused(400, "The " + name + " image could not be decoded");
        }
        return image;
    }

    private Reply faceMatch(Req r) {
        credentials(r);
        JsonObject b = r.json();
        BufferedImage card = image(b, "card");
        BufferedImage person = image(b, "person");
        Images.Face fc = Images.analyse(card);
        Images.Face fp = Images.analyse(person);
        double score = Images.similarity(card, fc, person, fp);
        JsonObject result = new JsonObject();
        result.addProperty("is_same_face", fc.found && fp.found && score * 100 >= faceThreshold);
        result.addProperty("is_person_image_blurry", fp.blurry());
        result.addProperty("is_card_image_blurry", fc.blurry());
        result.addProperty("same_face_confidence", Loans.round2(score));
        result.addProperty("person_image_correctly_identified", fp.found);
        result.addProperty("card_image_correctly_identified", fc.found);
        JsonObject body = faceReply(result);
        body.addProperty("clientRefId", str(b, "clientRefId"));
        return Reply.json(200, body);
    }

    private static Reply livenessConfig(Req r) {
        credentials(r);
        Integer facing = integer(r.json(), "camera_facing");
        if (facing == null || (facing != 1 && facing != 2)) {
            throw new Refused(400, "camera_facing must be 1 (front) or 2 (back)");
        }
        String[][] config = {{"trigger_type", "2"}, {"face_min_angle", "-12"}, {"face_max_angle", "12"},
            {"bounding_box_min_percent", "30"}, {"bounding_box_max_percent", "97"}, {"camera_min_angle", "-45"},
            {"camera_max_angle", "45"}, {"mlkit_performance_mode", "1"}, {"capture_sensor_data", "yes"}, {"fallback", "no"},
            {"log_state", "0"}};
        JsonObject body = new JsonObject();
        for (String[] kv : config) {
            body.addProperty(kv[0], kv[1]);
        }
        return Reply.json(200, body);
    }

    private static Reply liveness(Req r) {
        credentials(r);
        BufferedImage person = image(r.json(), "person");
        Images.Face f = Images.analyse(person);
        JsonObject result = new JsonObject();
        result.addProperty("is_live", f.found);
        result.addProperty("liveness_confidence", Loans.round2(f.found ? 0.6 + 0.39 * f.fill : 0.1));
        result.addProperty("is_face_aligned", f.aligned());
        result.addProperty("multiple_face_detected", f.faces > 1);
        result.addProperty("is_person_image_blurry", f.blurry());
        result.addProperty("is_low_light_image", f.lowLight());
        result.addProperty("person_image_correctly_identified", f.found);
        return Reply.json(200, faceReply(result));
    }
}
