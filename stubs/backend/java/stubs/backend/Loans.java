/*
 * Stand-in part of stubs.backend (see Backend.java): the lender's arithmetic and papers. Offers
 * follow from the income the customer gave; EMIs and schedules are standard amortisation at the
 * offer's rate; a running loan's dues, overdue charges and pre-closure amount are worked out for
 * today; the key fact statement, sanction letter and loan agreement are small PDFs written here.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Offer fixes an amount, tenure and rate, and builds its schedule once through schedule(). Loan
 * keeps a copy of the accepted offer, re-dated to the disbursal day. Its rows() rebuilds the
 * schedule from disbursedOn on every call, so moving that date back shifts every due date into the
 * past, and paid counts settled instalments from the front. The methods overdue, lateFees,
 * preClosure and details all compare today with those rows. pdf lays the lines out as plain
 * Courier text with an xref table of character offsets, which match byte offsets only because
 * every character is turned into printable ASCII first.
 */
final class Loans {
    private Loans() {
    }

    /** One instalment of a schedule. */
    record Row(LocalDate start, LocalDate end, int opening, int principal, int interest, int emi, int closing) {
    }

    /** One offer of the personal-loan product: amount, tenure and rate, with its fees and schedule from a start date. */
    static final class Offer {
        final int amount;
        final int months;
        final int rate;
        final int fee;
        final int feeTax;
        final List<Row> schedule;

        Offer(int amount, int months, int rate, LocalDate start) {
            this.amount = amount;
            this.months = months;
            this.rate = rate;
            this.fee = Math.max(199, Math.round(amount * 0.02f));
            this.feeTax = Math.round(fee * 0.18f);
            this.schedule = schedule(amount, rate, months, start);
        }

        int disbursable() {
            return amount - fee - feeTax;
        }

        int emi() {
            return schedule.get(0).emi();
        }

        int totalInterest() {
            return schedule.stream().mapToInt(Row::interest).sum();
        }

        int totalRepayable() {
            return schedule.stream().mapToInt(Row::emi).sum();
        }

        /** Annual percentage rate: the monthly rate at which the EMIs repay what is disbursed, times 12. */
        double apr() {
            double lo = 0;
            double hi = 1;
            for (int i = 0; i < 100; i++) {
                double r = (lo + hi) / 2;
                double pv = 0;
                for (int m = 0; m < schedule.size(); m++) {
                    pv += schedule.get(m).emi() / Math.pow(1 + r, m + 1);
                }
                if (pv > disbursable()) {
                    lo = r;
                } else {
                    hi = r;
                }
            }
            return Math.round(lo * 12 * 10000) / 100.0;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("amountDisbursable", disbursable());
            JsonObject tenure = new JsonObject();
            tenure.addProperty("days", 0);
            tenure.addProperty("months", months);
            o.add("loanTenure", tenure);
            JsonObject fees = new JsonObject();
            fees.add("processingFee", fee("PROCESSING_FEE", fee, feeTax));
            fees.add("disbursementFee", fee("DISBURSEMENT_FEE", 0, 0));
            o.add("feeDetails", fees);
            JsonArray rows = new JsonArray();
            for (Row r : schedule) {
                JsonObject row = new JsonObject();
                row.addProperty("startDate", r.start().toString());
                row.addProperty("endDate", r.end().toString());
                row.addProperty("currency", "INR");
                row.addProperty("principalOpening", r.opening());
                row.addProperty("principal", r.principal());
                row.addProperty("interest", r.interest());
                row.addProperty("emi", r.emi());
                row.addProperty("principalClosing", r.closing());
                rows.add(row);
            }
            o.add("amortizationSchedules", rows);
            JsonObject rate = new JsonObject();
            rate.addProperty("interestRate", this.rate);
            o.add("interestRateDetails", rate);
            return o;
        }

        private static JsonObject fee(String code, int amount, int tax) {
            JsonObject f = new JsonObject();
            f.addProperty("feeCode", code);
            f.addProperty("amount", amount);
            f.addProperty("taxAmount", tax);
            f.addProperty("amountInclusiveOfTax", amount + tax);
            f.addProperty("taxRate", 18);
            return f;
        }
    }

    /** Equal monthly instalments: EMI = P r (1+r)^n / ((1+r)^n - 1), r the monthly rate; whole rupees. */
    static List<Row> schedule(int principal, int ratePerYear, int months, LocalDate start) {
        double r = ratePerYear / 1200.0;
        int emi = (int) Math.round(principal * r * Math.pow(1 + r, months) / (Math.pow(1 + r, months) - 1));
        List<Row> rows = new ArrayList<>();
        int opening = principal;
        for (int m = 1; m <= months; m++) {
            int interest = (int) Math.round(opening * r);
            int part = m == months ? opening : Math.min(opening, emi - interest);
            rows.add(new Row(start.plusMonths(m - 1), start.plusMonths(m), opening, part, interest, part + interest, opening - part));
            opening -= part;
        }
        return rows;
    }

    /** The offers for a monthly income: amount twice the income (5,000 to 2,00,000), three tenures. */
    static List<Offer> offers(int monthlyIncome, boolean salaried, LocalDate start) {
        int amount = Math.max(5000, Math.min(200000, monthlyIncome * 2 / 1000 * 1000));
        int rate = (salaried ? 24 : 28) + (monthlyIncome < 25000 ? 2 : 0);
        List<Offer> offers = new ArrayList<>();
        for (int months : new int[] {3, 6, 12}) {
            offers.add(new Offer(amount, months, rate, start));
        }
        return offers;
    }

    /** A disbursed loan. Instalments are paid in order; {@code paid} counts them. */
    static final class Loan {
        final String accountNumber;
        final Offer terms;
        LocalDate disbursedOn;
        int paid;
        String status = "ACTIVE";

        Loan(String accountNumber, Offer accepted, LocalDate disbursedOn) {
            this.accountNumber = accountNumber;
            this.terms = new Offer(accepted.amount, accepted.months, accepted.rate, disbursedOn);
            this.disbursedOn = disbursedOn;
        }

        List<Row> rows() {
            return schedule(terms.amount, terms.rate, terms.months, disbursedOn);
        }

        List<Row> overdue(LocalDate today) {
            List<Row> rows = rows();
            List<Row> out = new ArrayList<>();
            for (int i = paid; i < rows.size(); i++) {
                if (rows.get(i).end().isBefore(today)) {
                    out.add(rows.get(i));
                }
            }
            return out;
        }

        /** Late fee: 2 % of each overdue instalment. */
        int lateFees(LocalDate today) {
            return overdue(today).stream().mapToInt(r -> Math.round(r.emi() * 0.02f)).sum();
        }

        /** To close today: principal still owed, interest accrued since the last due date, overdue interest and fees. */
        double preClosure(LocalDate today) {
            List<Row> rows = rows();
            if (paid >= rows.size()) {
                return 0;
            }
            Row next = rows.get(paid);
            List<Row> overdue = overdue(today);
            int overdueInterest = overdue.stream().mapToInt(Row::interest).sum();
            LocalDate from = overdue.isEmpty() ? next.start() : rows.get(paid + overdue.size() - 1).end();
            Row current = paid + overdue.size() < rows.size() ? rows.get(paid + overdue.size()) : null;
            double accrued = current == null ? 0
                : current.opening() * terms.rate / 36500.0 * Math.max(0, ChronoUnit.DAYS.between(from, today));
            return round2(next.opening() + overdueInterest + accrued + lateFees(today));
        }

        JsonObject details(String customerName, LocalDate today) {
            List<Row> rows = rows();
            List<Row> overdue = overdue(today);
            Row next = paid < rows.size() ? rows.get(paid) : null;
            JsonObject d = new JsonObject();
            d.addProperty("customerName", customerName);
            d.addProperty("loanAccountNumber", accountNumber);
            d.addProperty("principalLoanAmount", (double) terms.amount);
            d.addProperty("disbursedAmount", (double) terms.disbursable());
            d.addProperty("totalInterestAmount", (double) terms.totalInterest());
            d.addProperty("maturityDate", rows.get(rows.size() - 1).end().toString());
            d.addProperty("loanTenureInDays", String.valueOf(ChronoUnit.DAYS.between(disbursedOn, rows.get(rows.size() - 1).end())));
            d.addProperty("loanTimelineStatus", overdue.isEmpty() ? "ACTIVE" : "OVERDUE");
            int late = lateFees(today);
            int overdueAmount = overdue.stream().mapToInt(Row::emi).sum();
            d.addProperty("overDueCharges", (double) overdueAmount);
            d.addProperty("lateFees", (double) late);
            d.addProperty("latePaymentFees", (double) late);
            JsonArray dues = new JsonArray();
            if (next != null && "ACTIVE".equals(status)) {
                // An EMI falls due 15 days before its date; overdue ones stay due with their fee.
                boolean created = !overdue.isEmpty() || !next.end().isAfter(today.plusDays(15));
                d.addProperty("isEmiDueCreated", created);
                d.addProperty("emiDueDate", next.end().toString());
                d.addProperty("emiDueDays", String.valueOf(ChronoUnit.DAYS.between(today, next.end())));
                d.addProperty("emiDueAmount", (double) (overdue.isEmpty() ? next.emi() : overdueAmount + late));
                d.addProperty("preClosureAmount", preClosure(today));
                for (int i = paid; i < rows.size() && (i == paid || rows.get(i).end().isBefore(today)); i++) {
                    dues.add(due("EMI-" + accountNumber + "-" + (i + 1), "EMI", "PRINCIPAL_AND_INTEREST", rows.get(i).emi()));
                }
                if (late > 0) {
                    dues.add(due("FEE-" + accountNumber, "FEE", "LATE_PAYMENT_FEE", late));
                }
            } else {
                d.addProperty("isEmiDueCreated", false);
            }
            d.add("dueResponse", dues);
            return d;
        }

        private static JsonObject due(String id, String type, String subType, int amount) {
            JsonObject o = new JsonObject();
            o.addProperty("dueId", id);
            o.addProperty("type", type);
            o.addProperty("subType", subType);
            o.addProperty("amount", (double) amount);
            o.addProperty("amountPaid", 0.0);
            return o;
        }
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String rupees(double v) {
        return "Rs. " + String.format("%,.2f", v);
    }

    static List<String> scheduleLines(List<Row> rows) {
        List<String> lines = new ArrayList<>();
        lines.add("No.  Due date      Opening    Principal   Interest   Instalment");
        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i);
            lines.add(String.format("%-4d %-12s %9d %11d %10d %12d", i + 1, r.end(), r.opening(), r.principal(), r.interest(), r.emi()));
        }
        return lines;
    }

    /** A PDF 1.4 file of text lines in Courier, 50 lines a page. */
    static byte[] pdf(String title, List<String> lines) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null); // the page tree, written once the pages are known
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>");
        List<Integer> pages = new ArrayList<>();
        List<String> all = new ArrayList<>();
        all.add(title);
        all.add("");
        all.addAll(lines);
        for (int from = 0; from < all.size(); from += 50) {
            StringBuilder text = new StringBuilder("BT /F1 10 Tf 12 TL 50 800 Td\n");
            for (String line : all.subList(from, Math.min(all.size(), from + 50))) {
                String safe = line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
                text.append('(').append(safe).append(") '\n");
            }
            text.append("ET");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                + objects.size() + " 0 R >>");
            pages.add(objects.size());
        }
        StringBuilder kids = new StringBuilder();
        for (int p : pages) {
            kids.append(p).append(" 0 R ");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
