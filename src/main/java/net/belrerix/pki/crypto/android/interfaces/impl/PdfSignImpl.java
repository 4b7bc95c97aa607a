/*
 * Signs PDF files with a detached PKCS#7 signature through PDFBox and checks the signatures
 * already in a PDF. Both signPDFFile variants check the paths and the certificate, then build a
 * BelrerixPdfSignature from the certificate's PEM form plus optional CRL and OCSP data. They load
 * the source PDF and hand off to signFieldOrPosition, which either fills a named empty signature
 * field or adds a new signature, optionally with a visible image, and writes the result as an
 * incremental update to the output file. Verification walks every signature field that has a value
 * and checks each one according to its sub-filter.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.SignedData;
import net.belrerix.pki.crypto.android.interfaces.PdfSignInterface;
import net.belrerix.pki.crypto.android.interfaces.PdfVerifyCallback;
import net.belrerix.pki.crypto.android.pdfsignature.Appearance;
import net.belrerix.pki.crypto.android.pdfsignature.BelrerixPdfSignature;
import net.belrerix.pki.crypto.android.utils.CertUtil;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSigProperties;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSignDesigner;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1InputStream;

public class PdfSignImpl implements PdfSignInterface {

	@Override
	public void signPDFFile(String pdfFile, byte[] img, String pdfOutFile,
			Certificate selectedCert, String arithmeticAlgorithm,
			List<byte[]> CRLList, List<byte[]> OCSPList, String option,
			int pageindex, String fieldName, int x, int y, int width,
			int height) throws PkiException {
		if (TextUtils.isEmpty(pdfFile) || TextUtils.isEmpty(pdfOutFile)) {
			throw new PkiException("文件路径为空");
		}
		if (selectedCert == null) {
			throw new PkiException("证书为空");
		}
		CertUtil.verifyCertValid(selectedCert);

		String signerName = selectedCert.getSubjectCN();

		BelrerixPdfSignature signature = new BelrerixPdfSignature(
				selectedCert.pemEncode(), arithmeticAlgorithm, option, true,
				true);

		// The CRL and OCSP lists are copied into new lists so later additions to the caller's
		// lists do not reach the signature; empty lists are not set at all.
		if (CRLList != null && !CRLList.isEmpty()) {
			List<byte[]> list = new ArrayList<byte[]>();
			list.addAll(CRLList);
			signature.setCRLList(list);
		}

		if (OCSPList != null && !OCSPList.isEmpty()) {
			List<byte[]> list = new ArrayList<byte[]>();
			list.addAll(OCSPList);
			signature.setOCSPList(list);
		}
		PDDocument document = null;
		OutputStream outputStream = null;
		try {

			document = PDDocument.load(new File(pdfFile));
			outputStream = new FileOutputStream(pdfOutFile);

			// Caller coordinates are measured from the top of the page, so y is converted to PDF's
			// bottom-left origin before the appearance is built.
			y = changYPos2LowerLeft(document, pageindex, y, height);
			// The option string is passed as the time-stamp URL argument, so a non-empty option
			// raises the reserved signature size in caculateSize.
			signFieldOrPosition(outputStream, signerName, fieldName,
					new Appearance(pageindex, x, y, width, height, img),
					signature, document, option);

		} catch (IOException e) {
			throw new PkiException(e.getMessage());
		} finally {
			try {
				if (document != null) {
					document.close();
				}
				if (outputStream != null)
					outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void signPDFFile(String pdfFile, String pdfOutFile,
			Certificate selectedCert, String arithmeticAlgorithm,
			List<byte[]> CRLList, List<byte[]> OCSPList, String option,
			String fieldName) throws PkiException {

		if (TextUtils.isEmpty(pdfFile) || TextUtils.isEmpty(pdfOutFile)) {
			throw new PkiException("文件路径为空");
		}
		if (selectedCert == null) {
			throw new PkiException("证书为空");
		}

		CertUtil.verifyCertValid(selectedCert);

		String signerName = selectedCert.getSubjectCN();

		BelrerixPdfSignature signature = new BelrerixPdfSignature(
				selectedCert.pemEncode(), arithmeticAlgorithm, option, true,
				true);

		if (CRLList != null && !CRLList.isEmpty()) {
			List<byte[]> list = new ArrayList<byte[]>();
			list.addAll(CRLList);
			signature.setCRLList(list);
		}

		if (OCSPList != null && !OCSPList.isEmpty()) {
			List<byte[]> list = new ArrayList<byte[]>();
			list.addAll(OCSPList);
			signature.setOCSPList(list);
		}
		PDDocument document = null;
		OutputStream outputStream = null;
		try {

			document = PDDocument.load(new File(pdfFile));
			outputStream = new FileOutputStream(pdfOutFile);

			// Without an appearance no visible signature is built; if fieldName is empty, a new
			// invisible signature is added.
			signFieldOrPosition(outputStream, signerName, fieldName, null,
					signature, document, option);

		} catch (IOException e) {
			throw new PkiException(e.getMessage());
		} finally {
			try {
				if (document != null) {
					document.close();
				}
				if (outputStream != null)
					outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The page number is 1-based. The method returns the crop-box height minus y minus height; for
	 * an 842-unit page, y 100 and height 50, this gives 692. If y exceeds the page height, y is
	 * returned unchanged.
	 */
	public int changYPos2LowerLeft(PDDocument document, int page, int y,
			int height) {
		PDRectangle rectangle = document.getPage(page - 1).getCropBox();
		int pheight = (int) (rectangle.getHeight());
		if (pheight < y) {
			return y;
		}
		return pheight - y - height;
	}

	/**
	 * Initialize the signature field.
	 */
	private PDSignature findExistingSignature(PDDocument doc, String sigFieldName) {

		// Returns null when the document has no AcroForm or no field with that name. A found field
		// with no value gets a fresh PDSignature stored as its V entry, and an already-filled
		// field raises IllegalStateException.
		PDSignature signature = null;
		PDSignatureField signatureField;
		PDAcroForm acroForm = doc.getDocumentCatalog().getAcroForm();
		if (acroForm != null) {
			signatureField = (PDSignatureField) acroForm.getField(sigFieldName);

			if (signatureField != null) {
				// retrieve signature dictionary
				signature = signatureField.getSignature();
				if (signature == null) {
					signature = new PDSignature();
					// Create the new COSObject
					signatureField.getCOSObject().setItem(COSName.V, signature);
				} else {
					throw new IllegalStateException("The externalSignature field "
							+ sigFieldName + " is already signed.");
				}
			}
		}
		return signature;
	}

	/**
	 * Reserves room in the signature's Contents: a base of 8192 bytes, or 12384 when tsaurl is
	 * non-empty, plus each CRL's length and 2048, plus 4192 per OCSP response, skipping null
	 * entries. Example: an empty tsaurl, one 1000-byte CRL and one OCSP response give 8192 + 3048
	 * + 4192 = 15432.
	 */
	public int caculateSize(List<byte[]> crllist, List<byte[]> oscplist,
			String tsaurl) {
		int feeSize = TextUtils.isEmpty(tsaurl) ? 8192 : 12384;
		if (crllist != null) {
			Iterator<byte[]> iterator = crllist.iterator();
			while (iterator.hasNext()) {
				byte[] oneCrlbytes = iterator.next();
				if (oneCrlbytes == null) {
					continue;
				}
				feeSize += (oneCrlbytes.length + 2048);
			}
		}

		if (oscplist != null) {
			Iterator<byte[]> iterator = oscplist.iterator();
			while (iterator.hasNext()) {
				byte[] onOscpbytes = iterator.next();
				if (onOscpbytes == null) {
					continue;
				}
				feeSize += 4192;
			}
		}

		return feeSize;
	}

	public void signFieldOrPosition(OutputStream outputStream,
			String signerName, String fieldName, Appearance imgInfo,
			BelrerixPdfSignature signature, PDDocument document, String tsaUrl)
					throws IOException {
		// Optional: set a visible signature
		SignatureOptions signatureOptions = new SignatureOptions();
		if (imgInfo != null) {
			ByteArrayInputStream is = new ByteArrayInputStream(
					imgInfo.getImageBytes());
			int axisx = imgInfo.getX();
			int axisy = imgInfo.getY();
			int imgwidth = imgInfo.getWidth();
			int imgheigth = imgInfo.getHeight();
			int pageindex = imgInfo.getPage();

			PDVisibleSignDesigner visibleSig = new PDVisibleSignDesigner(
					document, is, pageindex);
			// 关闭不用的流
			is.close();
			// 如果有域名就不设置位置了
			if (TextUtils.isEmpty(fieldName)) {
				// Position and size are applied only when no field name is given; with a field
				// name they are ignored.
				visibleSig.xAxis(axisx).yAxis(axisy).height(imgheigth)
				.width(imgwidth);
			}

			PDVisibleSigProperties signatureProperties = new PDVisibleSigProperties();

			signatureProperties.signerName(signerName).signerLocation(null)
			.signatureReason("Belrerix PDf sign").page(pageindex)
			.visualSignEnabled(true).setPdVisibleSignature(visibleSig);

			signatureProperties.buildSignature();
			signatureOptions.setVisualSignature(signatureProperties
					.getVisibleSignature());
			// The properties hold a 1-based page number, while SignatureOptions takes a zero-based
			// index, hence the subtraction.
			signatureOptions.setPage(signatureProperties.getPage() - 1);

		}
		// 根据签名信息得到需要的大小
		signatureOptions.setPreferredSignatureSize(caculateSize(
				signature.getCRLList(), signature.getOCSPList(), tsaUrl));

		PDSignature signature2;

		try {
		// A named field must already exist in the form; otherwise signing stops with an
		// IOException, which signPDFFile turns into a PkiException.
		if (!TextUtils.isEmpty(fieldName)) {
			signature2 = findExistingSignature(document, fieldName);
			// 不存在这个域
			if (signature2 == null) {
				signatureOptions.close();
				throw new IOException("没有此名称的域");
			}
		} else {
			signature2 = new PDSignature();
		}

		// These settings mark the signature as detached PKCS#7, the form that verifySignedPdfFile
		// handles in its first branch.
		signature2.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
		signature2.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
		signature2.setName(signerName);
		signature2.setLocation(null);
		signature2.setReason("Belrerix PDf sign");
		signature2.setSignDate(Calendar.getInstance());

		// addSignature registers the BelrerixPdfSignature as the signer, and saveIncremental then
		// writes the update, which calls that signer to fill the reserved space.
		document.addSignature(signature2, signature, signatureOptions);

		// Save the final incremental update.
		document.saveIncremental(outputStream);
		} finally {
			// The options are closed on every path here, including after the early close when the
			// field is missing.
			signatureOptions.close();
		}

	}

	public boolean verifySignedPdfFile(String signedpdf, int signindex)
			throws PkiException {
		return verifySignedPdfFile(signedpdf, signindex, null);
	}

	/**
	 * Loads the file and fails with PkiException when it holds no signature dictionaries, then
	 * checks every signature field whose V entry is set, skipping fields without a value. It
	 * returns false only when an adbe.pkcs7.sha1 digest differs, and true once all fields pass.
	 */
	public boolean verifySignedPdfFile(String signedpdf, int signindex,
			PdfVerifyCallback callback) throws PkiException {

		PDDocument document = null;

		List<PDSignatureField> fields = null;

		try {
			document = PDDocument.load(new File(signedpdf));
			List<PDSignature> signatureDictionaries = document
					.getSignatureDictionaries();
			if (signatureDictionaries.size() == 0) {
				throw new PkiException("PDF 没有签章");
			}

			fields = document.getSignatureFields();

			for (int i = 0; i < fields.size(); i++) {

				PDSignatureField field = fields.get(i);

				COSBase dictionaryObject = field.getCOSObject()
						.getDictionaryObject(COSName.V);

				if (dictionaryObject == null) {
					continue;
				}

				PDSignature pdSignature = new PDSignature(
						(COSDictionary) dictionaryObject);
				COSString cosContent = (COSString) pdSignature.getCOSObject()
						.getDictionaryObject(COSName.CONTENTS);

				// Reads the byte ranges named by the signature from a fresh stream on the same
				// file, which yields the bytes that were signed.
				byte signedContent[] = pdSignature.getSignedContent(
						new FileInputStream(signedpdf));

				// Contents is zero-padded to the reserved size; reading one ASN.1 object and
				// re-encoding it strips the padding and leaves just the PKCS#7 structure.
				ASN1InputStream is = new ASN1InputStream(
						new ByteArrayInputStream(cosContent.getBytes()));
				byte[] signatureContent = is.readObject().getEncoded();
				String subFilter = pdSignature.getSubFilter();

				SignedData signedData = new SignedData(false);
				try {
				signedData.setVerifyValidity(false);
				signedData.setVerifyLevel(1);

				// For detached signatures the signed byte ranges are streamed into the verifier,
				// and the callback receives the field's fully qualified name and the first signer
				// certificate.
				if ("adbe.pkcs7.detached".equals(subFilter)) {
					signedData.detachedVerifyInit(signatureContent, 0,
							signatureContent.length);
					signedData.detachedVerifyUpdate(signedContent, 0,
							signedContent.length);
					signedData.detachedVerifyFinal();
					if (callback != null) {
						callback.verifyCert(field.getFullyQualifiedName(),
								signedData.getSignCertificate(0));
					}
				} else if ("adbe.pkcs7.sha1".equals(subFilter)) {
					// For adbe.pkcs7.sha1 the signature carries a digest: verifyUpdate returns
					// that content, which is compared with a hash of the signed ranges computed
					// here. In this branch the callback gets the signature's Name entry instead of
					// the field name.
					signedData.verifyInit();
					byte[] sd = signedData.verifyUpdate(signatureContent, 0,
							signatureContent.length);
					signedData.verifyFinal();

					byte[] digest = Hash.computeHash(8192, signedContent);

					if (!Arrays.equals(sd, digest)) {
						signedData.free();
						return false;
					} else if (callback != null) {
						callback.verifyCert(pdSignature.getName(),
								signedData.getSignCertificate(0));
					}
				} else {
					throw new PkiException("不支持该算法的验证");
				}
				} catch (PkiException e) {
					// The SignedData is freed on the error path before the exception is rethrown,
					// as it is on the normal path below.
					signedData.free();
					throw e;
				}

				signedData.free();

			}

		} catch (IOException e) {
			// IO failures surface as a PkiException that carries only the original message.
			throw new PkiException(e.getMessage());
		} finally {
			try {
				if (document != null) {
					document.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

}
