import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * "Save Score & Quit": asks for the player's name, puts the score into the local top five,
 * submits it to the global scorecard when save is set, writes the record and quits.
 */
public class ScoreForm extends Form implements CommandListener, Runnable {

    static final String STORE_NAME = "XMAS_N240_320";
    /**
     * The record's delimiters in the order they stand in it: after each name and score of the
     * five entries, then after the id, the token and the session.
     */
    static final String DELIMITERS = "@/*~^()!#%&$+";
    /**
     * The saved record, in the format that XMAS_N240_320.loadTopScores reads; null before the
     * first save.
     */
    static String records;

    boolean save;
    int score;
    XMAS_N240_320 app;
    TextField nameField;
    Command okCommand;

    public ScoreForm(boolean save, int score, XMAS_N240_320 app) {
        super("Save Score");
        this.save = save;
        this.score = score;
        this.app = app;
        append(new StringItem("Score", "" + score));
        // Ten characters fit the Top Score column.
        nameField = new TextField("Name", "", 10, TextField.ANY);
        append(nameField);
        okCommand = new Command("OK", Command.OK, 1);
        addCommand(okCommand);
        setCommandListener(this);
    }

    static void loadRecords() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                records = new String(store.getRecord(1), "UTF-8");
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // Network calls must not run inside commandAction.
            new Thread(this).start();
        }
    }

    public void run() {
        // The record's delimiters cannot stand in a name.
        String name = nameField.getString();
        StringBuffer clean = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            if (DELIMITERS.indexOf(name.charAt(i)) < 0) {
                clean.append(name.charAt(i));
            }
        }
        name = clean.toString();

        // Highest first; the new entry goes above equal scores and the lowest drops out.
        for (int i = 0; i < 5; i++) {
            if (score >= app.topScores[i]) {
                for (int j = 4; j > i; j--) {
                    app.topNames[j] = app.topNames[j - 1];
                    app.topScores[j] = app.topScores[j - 1];
                }
                app.topNames[i] = name;
                app.topScores[i] = score;
                break;
            }
        }

        if (save) {
            submit(name);
        }

        StringBuffer record = new StringBuffer();
        for (int i = 0; i < 5; i++) {
            record.append(blank(app.topNames[i])).append(DELIMITERS.charAt(2 * i));
            record.append(app.topScores[i]).append(DELIMITERS.charAt(2 * i + 1));
        }
        record.append(blank(app.playerId)).append(DELIMITERS.charAt(10)).append(blank(app.playerToken))
                .append(DELIMITERS.charAt(11)).append(blank(app.playerSession)).append(DELIMITERS.charAt(12));
        records = record.toString();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] data = records.getBytes("UTF-8");
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println(ex);
        }
        app.exitGame();
    }

    /**
     * POSTs name, score, id, token and session, a line each, to the JAD's Scorecard-URL and keeps
     * the id, token and session that come back. A failure leaves them as they were.
     */
    private void submit(String name) {
        String url = app.getAppProperty("Scorecard-URL");
        try {
            if (url != null) {
                String[] lines = exchange(url, name + "\n" + score + "\n" + blank(app.playerId) + "\n"
                        + blank(app.playerToken) + "\n" + blank(app.playerSession) + "\n");
                if (lines.length >= 3) {
                    app.playerId = lines[0];
                    app.playerToken = lines[1];
                    app.playerSession = lines[2];
                }
            }
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    private static String blank(String s) {
        return s == null ? "" : s;
    }

    /**
     * GETs url, or POSTs body to it when body is not null, and answers the lines of the UTF-8
     * reply.
     */
    static String[] exchange(String url, String body) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            if (body != null) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                OutputStream out = connection.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                lines.addElement(text.substring(start, end));
                start = end + 1;
            }
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        } finally {
            connection.close();
        }
    }
}
