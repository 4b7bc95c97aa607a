/*
 * Feeds a RecyclerView a list of certificates supplied as Base64 strings. setCerts decodes each
 * string and parses it once into a CertItem holding display strings, a validity state and
 * key-usage flags, so binding does no parsing. onCreateViewHolder inflates a row and wires its
 * click handler, and CertViewHolder caches the row's views and default styling. onBindViewHolder
 * copies a CertItem into those views and stores the row position as the view tag. The click
 * handler reads that tag to hand the item's bytes to the registered OnItemClickListener.
 */
package net.belrerix.pki.cloudkey.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;

public final class CertListAdapter extends RecyclerView.Adapter
{
    /**
     * Parsed rows in display order. It is null until setCerts runs, so setCerts must be called
     * before the RecyclerView asks for the item count.
     */
    public List<CertItem> mData;
    /**
     * Taken from the parent in onCreateViewHolder and used by onBindViewHolder to load the warning
     * colour, so a holder must be created before any bind.
     */
    private Context context;
    /**
     * Optional; clicks are ignored while it is null.
     */
    public OnItemClickListener mOnItemClickListener;

    @Override
    public final int getItemCount()
    {
        return mData.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only returns CertViewHolder instances.
        CertViewHolder certHolder = (CertViewHolder) holder;
        CertItem certItem = mData.get(position);

        certHolder.validStartText.setText(certItem.validStart);
        certHolder.validEndText.setText(certItem.validEnd);
        certHolder.subjectText.setText(certItem.subject);
        // Recycled rows may still show a previous item's state, so the tag is hidden first and
        // both branches below set colours and icon explicitly.
        certHolder.expiredTag.setVisibility(View.GONE);

        //certificate is expired or not yet valid
        if (!certItem.valid)
        {
            certHolder.expiredTag.setVisibility(View.VISIBLE);
            certHolder.validEndText.setTextColor(context.getResources().getColor(R.color.warn));
            certHolder.validStartText.setTextColor(context.getResources().getColor(R.color.warn));
            certHolder.clockIcon.setImageResource(R.drawable.icon_date_expire);
        }
        else
        {
            // Restore the defaults captured when the holder was built, undoing any warning styling
            // a recycled row carried.
            certHolder.validEndText.setTextColor(certHolder.defaultEndColors);
            certHolder.validStartText.setTextColor(certHolder.defaultStartColors);
            certHolder.clockIcon.setImageDrawable(certHolder.defaultClockIcon);
        }

        //key usage tags
        certHolder.cryptoTypeText.setVisibility(certItem.hasCryptoUsage ? View.VISIBLE : View.GONE);
        certHolder.signTypeText.setVisibility(certItem.hasSignUsage ? View.VISIBLE : View.GONE);

        // The click listener from onCreateViewHolder reads this position back to find the clicked
        // CertItem.
        certHolder.rootView.setTag(position);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View certView = inflater.inflate(R.layout.cert_select_item, parent, false);
        // One listener per inflated row; it resolves the item at click time through the tag, so a
        // recycled row reports whichever item it currently shows.
        certView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                int position = (Integer) v.getTag();
                if (mOnItemClickListener != null)
                {
                    mOnItemClickListener.onItemClick(mData.get(position).certBytes);
                }
            }
        });
        return new CertViewHolder(certView);
    }

    /**
     * Replaces the whole list, decoding each string with Base64.NO_WRAP. An entry whose
     * certificate fails to parse is dropped after its stack trace is printed, so mData can be
     * shorter than certs: three strings with one bad certificate give two rows. An empty list
     * gives an empty adapter.
     */
    public final void setCerts(List<String> certs)
    {
        mData = new ArrayList<CertItem>();
        for (String twoCert : certs)
        {
            try {
                mData.add(new CertItem(Base64.decode(twoCert, Base64.NO_WRAP)));
            } catch (PkiException e) {
                e.printStackTrace();
            }
        }
    }

    public final void setOnItemClickListener(OnItemClickListener listener)
    {
        this.mOnItemClickListener = listener;
    }

    /**
     * Snapshot of one certificate's display data. The Certificate object is freed before the
     * constructor returns, so only the copied strings, the flags and the original bytes are kept.
     */
    public final class CertItem
    {
        String validStart;
        String validEnd;
        String subject;
        boolean valid;
        boolean hasCryptoUsage;
        boolean hasSignUsage;
        byte[] certBytes;

        public CertItem(byte[] certBytes) throws PkiException
        {
            //create certificate
            Certificate cert = null;
            try {
                cert = new Certificate(certBytes);
                // Key usage is read as a bit mask: bit value 1 sets hasSignUsage and bit value 4
                // sets hasCryptoUsage, so a usage of 5 sets both and 2 sets neither.
                int usage = cert.getKeyUsage();
                if ((usage & 1) != 0)
                    hasSignUsage = true;

                if ((usage & 4) != 0)
                    hasCryptoUsage = true;

                //get subject cn
                String subject = cert.getSubjectCN();

                //get validity
                Date endDate = cert.getValidityEnd();
                Date startDate = cert.getValidityStart();

                // A certificate is invalid when its end lies before now or its start lies after
                // now; a bound equal to the current instant still counts as valid.
                Date nowDate = new Date();
                boolean valid = true;
                if (endDate.before(nowDate) || startDate.after(nowDate))
                {
                    valid = false;
                }

                // Dates are shown as year-month-day strings in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String validEnd = sdf.format(endDate);
                String validStart = sdf.format(startDate);

                // These fields are assigned only after every read has succeeded, while the usage
                // flags above are set earlier.
                this.valid = valid;
                this.subject = subject;
                this.validEnd = validEnd;
                this.validStart = validStart;
                this.certBytes = certBytes;
            } catch (PkiException e) {
                // Rethrown so setCerts can skip this entry; the finally block still frees the
                // certificate whenever it was created.
                throw e;
            } finally {
                if (cert != null)
                    cert.free();
            }
        }
    }

    /**
     * Caches the row's child views so binding does not search the layout each time.
     */
    final class CertViewHolder extends RecyclerView.ViewHolder
    {
        View rootView;
        TextView subjectText;
        TextView validStartText;
        TextView validEndText;
        TextView signTypeText;
        TextView cryptoTypeText;
        TextView expiredTag;
        ImageView clockIcon;
        ColorStateList defaultStartColors;
        ColorStateList defaultEndColors;
        Drawable defaultClockIcon;

        public CertViewHolder(@NonNull View itemView)
        {
            super(itemView);
            rootView = itemView;
            //binding
            subjectText = (TextView) rootView.findViewById(R.id.txt_cert_subject);
            validStartText = (TextView) rootView.findViewById(R.id.txt_cert_valid_start);
            validEndText = (TextView) rootView.findViewById(R.id.txt_cert_valid_end);
            expiredTag = (TextView) rootView.findViewById(R.id.txt_cert_expired_tag);
            clockIcon = (ImageView) rootView.findViewById(R.id.img_clock);
            signTypeText = (TextView) rootView.findViewById(R.id.txt_cert_type_sign);
            cryptoTypeText = (TextView) rootView.findViewById(R.id.txt_cert_type_crypto);
            // Original colours and clock drawable from the inflated layout, kept so
            // onBindViewHolder can restore them after showing the warning state.
            defaultStartColors = validStartText.getTextColors();
            defaultEndColors = validEndText.getTextColors();
            defaultClockIcon = clockIcon.getDrawable();
        }
    }

    public interface OnItemClickListener
    {
        /**
         * Receives the clicked row's certificate bytes, as decoded from Base64 in setCerts.
         */
        void onItemClick(byte[] certBytes);
    }
}
