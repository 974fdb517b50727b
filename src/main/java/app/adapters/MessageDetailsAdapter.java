/*
 * Builds a fixed detail screen for one message as label/value rows. The constructor works out
 * every value text once: status, sent time, voice and text delivery ratios, contact points, the
 * summed response sizes and the conference value. getCount and getView then lay these out by
 * position, with two optional trailing rows that depend on whether the message has parts and
 * details. With a null message, only the five label rows are shown, with no values.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obmerex.mobile.R;

import java.text.DateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.model.Attachment;
import app.model.DeliveryStatus;
import app.model.DetailedMessage;
import app.model.ServiceType;
import app.model.StatusCounter;

import app.cell.MessageCell;

public final class MessageDetailsAdapter extends BaseAdapter {

    public final Context context;

    public final DetailedMessage item;

    /**
     * The preformatted value texts are filled only by the constructor when item is non-null.
     * Otherwise they stay null and are never read.
     */
    public String statusText;

    public String sentText;

    public String voiceText;

    public String textText;

    public String contactPointsText;

    public String responsesText;

    public String conferenceText;

    /**
     * Every row uses one view type. getView builds a new cell each time and ignores convertView,
     * so there is nothing to recycle by type.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        if (item == null) {
            return 5; // Status, Sent, Voice, Text, Contact points
        }

        // The base count is five rows, plus one for details and one for parts. For example, a
        // message with parts but no details has 6 rows, and the sixth is Responses.
        int count = 5;
        count += item.details != null ? 1 : 0;
        count += item.parts != null ? 1 : 0;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageCell cell = new MessageCell(context);

        // With a null item, getCount caps the rows at five, so only cases 0 to 4 run in this
        // branch.
        if (item == null) {
            switch (position) {
                case 0:
                    cell.setParamName("Status");
                    cell.hideArrow();
                    break;
                case 1:
                    cell.setParamName("Sent");
                    cell.hideArrow();
                    break;
                case 2:
                    cell.setParamName("Voice");
                    cell.hideArrow();
                    break;
                case 3:
                    cell.setParamName("Text");
                    cell.hideArrow();
                    break;
                case 4:
                    cell.setParamName("Contact points");
                    cell.hideArrow();
                    break;
                case 5:
                    if (item.parts != null) {
                        cell.setParamName("Responses");
                    } else {
                        cell.setParamName("Conference Joined");
                    }
                    cell.hideArrow();
                    break;
                case 6:
                    cell.setParamName("Conference Joined");
                    cell.hideArrow();
                    break;
            }
            return cell;
        }

        // cell types: 1 voice, 2 text, 3 contact points, 4 responses
        switch (position) {
            case 0:
                cell.setParamName("Status");
                cell.setParams(statusText);
                cell.hideArrow();
                break;
            case 1:
                cell.setParamName("Sent");
                cell.setParams(sentText);
                cell.hideArrow();
                break;
            // Rows 2 to 4 keep their arrow and get a type code, unlike the status and sent rows,
            // which hide it.
            case 2:
                cell.setParamName("Voice");
                cell.setParams(voiceText);
                cell.type = 1;
                break;
            case 3:
                cell.setParamName("Text");
                cell.setParams(textText);
                cell.type = 2;
                break;
            case 4:
                cell.setParamName("Contact points");
                cell.setParams(contactPointsText);
                cell.type = 3;
                break;
            // Position 5 is Responses when parts exist and Conference Joined otherwise. Position 6
            // exists only when both parts and details are present.
            case 5:
                if (item.parts != null) {
                    cell.setParamName("Responses");
                    cell.setParams(responsesText);
                    cell.type = 4;
                } else {
                    cell.setParamName("Conference Joined");
                    cell.setParams(conferenceText);
                    cell.hideArrow();
                }
                break;
            case 6:
                cell.setParamName("Conference Joined");
                cell.setParams(conferenceText);
                cell.hideArrow();
                break;
        }

        return cell;
    }

    /**
     * Every text is computed here, before any getView call. item.source, item.attachments and,
     * when sentAt is null, item.contact are read without null checks.
     */
    public MessageDetailsAdapter(Context context, DetailedMessage item) {
        super();
        this.item = item;
        this.context = context;

        if (item != null) {
            // Status
            statusText = item.source.label;
            // Only the exact label "Finished" is swapped for the localized string. Any other label
            // is shown as it is.
            if (item.source.label.equals("Finished")) {
                statusText = this.context.getString(R.string.finished);
            }

            // Sent
            if (item.sentAt != null) {
                // The pattern gives an unpadded 12-hour time with AM/PM, then month, two-digit day
                // and two-digit year.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("h:mm a M/dd/yy");
                sentText = item.sentAt.format(formatter);
            } else {
                // The fallback reads contact.timestamp as epoch milliseconds and formats it in the
                // device locale, with the time before the date.
                sentText = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(item.contact.timestamp)) +
                        ' ' +
                        DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(item.contact.timestamp));
            }

            // Voice & Text
            int voiceDelivered = 0;
            int voiceTotal = 0;
            int textDelivered = 0;
            int textTotal = 0;

            for (int i = 0; i < item.attachments.size(); i++) {
                StatusCounter statusCounter = (StatusCounter) item.attachments.get(i);

                // Total counts delivered, failed, pending and retrying, so delivered is included
                // in both the numerator and the total.
                int total = 0;
                total += (int) statusCounter.getCount(DeliveryStatus.DELIVERED);
                int delivered = (int) statusCounter.getCount(DeliveryStatus.DELIVERED);
                total += (int) statusCounter.getCount(DeliveryStatus.FAILED);
                total += (int) statusCounter.getCount(DeliveryStatus.PENDING);
                total += (int) statusCounter.getCount(DeliveryStatus.RETRYING);

                ServiceType type = statusCounter.type;
                // Only type values "Voice" and "ExpressVoice" count as voice. Every other type,
                // including a null type, is added to text.
                if ((type != null ? type.value.equals("Voice") : false) ||
                        (type != null ? type.value.equals("ExpressVoice") : false)) {
                    voiceDelivered += delivered;
                    voiceTotal += total;
                } else {
                    textDelivered += delivered;
                    textTotal += total;
                }
            }

            // For example, voice counters adding up to 3 delivered of 5 and text counters adding
            // up to 4 of 6 give "3/5", "4/6" and contact points "7/11".
            this.voiceText = voiceDelivered + "/" + voiceTotal;

            this.textText = textDelivered + "/" + textTotal;

            // Contact points
            this.contactPointsText = (voiceDelivered + textDelivered) + "/" + (voiceTotal + textTotal);

            // Responses
            int responses = 0;
            // Responses is the sum of part.size over all parts. It is "0" when parts is null.
            if (item.parts != null) {
                for (int i = 0; i < item.parts.length; i++) {
                    Attachment part = item.parts[i];
                    responses += part.size;
                }
            }
            responsesText = String.valueOf(responses);

            // Conference
            this.conferenceText = String.valueOf(item.details == null ? 0L : item.details.lastUpdated);
        }
    }
}
