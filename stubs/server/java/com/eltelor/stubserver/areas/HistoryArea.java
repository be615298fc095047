// Part of the replacement backend for the wallet app (stubs/server): history and receipts of the transactions every area records.
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.Req;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.eltelor.stubserver.StubServer;
import com.eltelor.stubserver.Txn;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Lists the transactions recorded through Payments (State.txns), filtered as the app asks, and
 * answers one transaction's details and its PDF receipt.
 */
public class HistoryArea implements Area {

    /** Transaction types the ticket tab (keyword "ticket") lists. */
    private static final List<String> TICKET_TYPES = Arrays.asList("TKT", "TK", "MOV", "BuS", "BUS", "FLI");

    /**
     * The ticket URL a record gives (the detail page's "View PDF" / "Download PDF" fetch it for TK, TKT,
     * EAF, MOV, BuS ...): this transaction's receipt, under the app's base URL as the page builds the receipt's.
     */
    public static String ticketUrl(String transactionId) {
        return "https://sys.walletapp.example/api/Recipt/GetReceipt?transactionId=" + transactionId;
    }

    @Override
    public void register(Routes r) {
        r.post("Customer/GetHistory", this::history);
        r.post("History/GetDetails", req -> {
            Customer c = req.customer();
            Txn t = State.txn(c.id, req.str("transactionId"));
            if (t == null) throw new ApiError("Transaction not found");
            JsonObject d = t.detail();
            d.addProperty("status", code(t));
            d.addProperty("total", Payments.money(t.total));
            if (!d.has("message")) d.addProperty("message", t.title);
            return Env.ok(d);
        });
        // Fetched by the download manager or a PDF viewer, not always with the bearer token:
        // the transaction id alone finds it.
        r.any("Recipt/GetReceipt", req -> {
            Txn t = null;
            for (Customer c : State.customers()) {
                if (t == null) t = State.txn(c.id, req.str("transactionId"));
            }
            if (t == null) throw new ApiError(404, "404", "Receipt not found");
            return new StubServer.Raw("application/pdf", pdf(t));
        });
    }

    /** Status code as the app's rows carry it: "000" success, "777" pending, "999" failed. */
    private static String code(Txn t) {
        String w = t.statusWord();
        return "success".equals(w) ? "000" : "pending".equals(w) ? "777" : "999";
    }

    private Object history(Req req) {
        Customer c = req.customer();
        LocalDate from = date(req.str("from")), to = date(req.str("to"));
        String drCr = req.str("drCr"), status = req.str("status"), keyword = req.str("keyword").trim().toLowerCase();
        String txnId = req.str("txnId");
        int page = Math.max(req.integer("page", 0), 0), length = req.integer("length", 20);
        if (length <= 0) length = 20;
        List<Txn> hits = new ArrayList<>();
        for (Txn t : State.txns(c.id)) {
            if (!txnId.isEmpty() && !t.id.equals(txnId)) continue;
            LocalDate d = LocalDate.parse(t.date);
            if (from != null && d.isBefore(from) || to != null && d.isAfter(to)) continue;
            String inOut = "CR".equals(t.drCr) ? "IN" : "OUT";
            if (!drCr.isEmpty() && !drCr.equalsIgnoreCase(inOut) && !drCr.equalsIgnoreCase(t.drCr)) continue;
            if (!status.isEmpty() && !status.equals(code(t))) continue;
            if (keyword.equals("ticket")) {
                if (!TICKET_TYPES.contains(t.type) && !t.title.toLowerCase().contains("ticket")) continue;
            } else if (!keyword.isEmpty() && !t.title.toLowerCase().contains(keyword) && !t.id.equals(keyword)
                    && !t.subscriber.toLowerCase().contains(keyword)) {
                continue;
            }
            hits.add(t);
        }
        JsonArray out = new JsonArray();
        for (int i = page * length; i < hits.size() && i < (page + 1) * length; i++) {
            Txn t = hits.get(i);
            JsonObject row = t.historyRow();
            row.addProperty("status", code(t));
            // The list parses the date as MM/dd/yyyy.
            row.addProperty("date", t.date.substring(5, 7) + "/" + t.date.substring(8, 10) + "/" + t.date.substring(0, 4));
            out.add(row);
        }
        return Env.ok(out);
    }

    /** The filter's dates come as yyyy-M-d (not zero-padded); empty = no bound. */
    private static LocalDate date(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String[] p = s.trim().split("-");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            throw new ApiError("Invalid date " + s);
        }
    }

    // ---- the PDF receipt: one A4 page of text lines ----

    static byte[] pdf(Txn t) {
        List<String> lines = new ArrayList<>();
        lines.add("Wallet transaction receipt");
        lines.add("");
        lines.add("Transaction ID: " + t.id);
        lines.add("Date: " + t.date + " " + t.time);
        lines.add("Service: " + t.title);
        lines.add("Type: " + t.type + ("CR".equals(t.drCr) ? " (money in)" : " (money out)"));
        if (!t.subscriber.isEmpty()) lines.add("Subscriber: " + t.subscriber);
        lines.add("Amount: Rs. " + Payments.money(t.amount));
        lines.add("Service charge: Rs. " + Payments.money(t.charge));
        lines.add("Total: Rs. " + Payments.money(t.total));
        lines.add("Status: " + t.statusWord());
        for (Map.Entry<String, JsonElement> e : t.details.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && !v.getAsString().isEmpty()) lines.add(e.getKey() + ": " + v.getAsString());
        }
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL\n");
        for (String l : lines) {
            String safe = l.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.append('(').append(safe.length() > 90 ? safe.substring(0, 90) : safe).append(") Tj T*\n");
        }
        text.append("ET\n");
        byte[] content = text.toString().getBytes(StandardCharsets.US_ASCII);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                null
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n");
            if (objects[i] != null) {
                write(out, objects[i] + "\n");
            } else {
                write(out, "<< /Length " + content.length + " >>\nstream\n");
                out.write(content, 0, content.length);
                write(out, "endstream\n");
            }
            write(out, "endobj\n");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) write(out, String.format("%010d 00000 n \n", off));
        write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
