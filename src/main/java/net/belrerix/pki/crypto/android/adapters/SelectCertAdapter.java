/*
 * Shows a list of Certificate objects as rows in an Android list view. getView reuses a recycled
 * row when one is passed in and wraps the row's certificate in BelrerixCert. It then fills three
 * text fields: the subject common name followed by " -" and the organization, the end date, and a
 * type tip. Every field is blanked first, so a recycled row never keeps text from an earlier
 * certificate.
 */
package net.belrerix.pki.crypto.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.crypto.android.core.BelrerixCert;
import net.belrerix.pki.crypto.android.netcacrypto.R;

public class SelectCertAdapter extends BaseAdapter {
	private Context myContext = null;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this initial list with the caller's own list reference, so the
	 * adapter reads that list directly rather than a copy.
	 */
	private List<Certificate> certslist = new ArrayList<Certificate>();

	public SelectCertAdapter(Context context, List<Certificate> certs) {
		myContext = context;
		certslist = certs;
		inflater = LayoutInflater.from(myContext);
	}

	@Override
	public int getCount() {
		return certslist.size();
	}

	@Override
	public Object getItem(int position) {
		return certslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with a null parent, so the list view attaches the row itself.
			convertView = inflater.inflate(R.layout.interface_select_cert_item, null);
		}
		TextView cerName = (TextView) convertView.findViewById(R.id.select_cert_list_item_cert_name);
		TextView endTime = (TextView) convertView.findViewById(R.id.select_cert_list_item_cert_endtime);
		TextView type = (TextView) convertView.findViewById(R.id.select_cert_list_item_cert_type);
		Certificate select = certslist.get(position);
		// Blanking happens before the try block, so a certificate that throws, or whose values are
		// empty, shows empty fields rather than stale ones.
		cerName.setText("");
		endTime.setText("");
		type.setText("");

		try {
			BelrerixCert nc = new BelrerixCert(select);
			String certCN = nc.getCertCN();
			String certO = nc.getCertO();
			String eDate = nc.getEndDate();
			String typeStr = nc.getCertTypeTip();
			if (TextUtils.isEmpty(certCN) == false) {
				cerName.setText(certCN);
			}
			if (TextUtils.isEmpty(certO) == false) {
				// With CN "Test User" and O "Org" the name reads "Test User -Org"; with an empty
				// CN it reads " -Org", because the field was cleared above.
				cerName.append(" -" + certO);
			}
			if (TextUtils.isEmpty(eDate) == false) {
				endTime.setText(eDate);
			}
			if (TextUtils.isEmpty(typeStr) == false) {
				type.setText(typeStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
