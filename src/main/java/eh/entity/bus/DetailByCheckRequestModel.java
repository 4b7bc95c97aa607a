/*
 * Bundles a check request, the organ's check item and the patient into one Serializable value with
 * public fields and no behaviour.
 */
package eh.entity.bus;

import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.OrganCheckItem;
import eh.entity.mpi.Patient;
import java.io.Serializable;

/**
 * 检查单详情
 */
public class DetailByCheckRequestModel implements Serializable {
    public CheckRequest checkRequest;
    public OrganCheckItem organCheckItem;
    public Patient patient;
}
