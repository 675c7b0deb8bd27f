/*
 * Collapses a list of provisional samples into one summary row per sample type id. Each row holds
 * how many samples share that id and up to two service and turnaround pairs. makeSummary walks the
 * samples once and seeds each row through the sample constructor from the first sample of its
 * type. Later samples of that type fill any empty service slots, and the rows are returned sorted
 * by sample type name.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CocSampleSummary {

    /**
     * Number of input samples folded into this row; it starts at 0 and makeSummary adds one per
     * sample, including the sample that created the row.
     */
    private int count;
    private String sampleType;
    private Integer sampleTypeId;
    private String service1;
    private String service2;
    private String turnaround1;
    private String turnaround2;

    public int getCount() {
        return count;
    }

    public String getSampleType() {
        return sampleType;
    }

    public Integer getSampleTypeId() {
        return sampleTypeId;
    }

    public String getService1() {
        return service1;
    }

    public String getTurnaround1() {
        return turnaround1;
    }

    public String getService2() {
        return service2;
    }

    public String getTurnaround2() {
        return turnaround2;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSampleType(String sampleType) {
        this.sampleType = sampleType;
    }

    public void setSampleTypeId(Integer sampleTypeId) {
        this.sampleTypeId = sampleTypeId;
    }

    public void setService1(String service1) {
        this.service1 = service1;
    }

    public void setTurnaround1(String turnaround1) {
        this.turnaround1 = turnaround1;
    }

    public void setService2(String service2) {
        this.service2 = service2;
    }

    public void setTurnaround2(String turnaround2) {
        this.turnaround2 = turnaround2;
    }

    public CocSampleSummary() {
    }

    public CocSampleSummary(CocProvisionalSample sample) {
        setSampleType(sample.getSampleType());
        setSampleTypeId(sample.getSampleTypeId());
        setService1(sample.getService1());
        setTurnaround1(sample.getTat1());
        setService2(sample.getService2());
        setTurnaround2(sample.getTat2());
        // Nulls become empty strings so hasServices() and the merge checks in makeSummary can call
        // isEmpty() without a null check.
        if (service1 == null) {
            service1 = "";
        }
        if (service2 == null) {
            service2 = "";
        }
        if (turnaround1 == null) {
            turnaround1 = "";
        }
        if (turnaround2 == null) {
            turnaround2 = "";
        }
    }

    /**
     * True when either service slot is non-empty; it calls isEmpty() directly, so both slots must
     * be non-null, as the sample constructor leaves them.
     */
    public boolean hasServices() {
        return !service1.isEmpty() || !service2.isEmpty();
    }

    public static List<CocSampleSummary> makeSummary(
            List<CocProvisionalSample> samples) {

        // A null list yields an empty list rather than null.
        if (samples == null)
            return new ArrayList<>(0);

        Map<Integer, CocSampleSummary> sampleMap = new HashMap<>();
        for (CocProvisionalSample sample : samples) {

            // HashMap accepts a null key, so samples whose type id is null are grouped into one
            // row together.
            CocSampleSummary summary = sampleMap.get(sample.getSampleTypeId());
            if (summary == null) {
                summary = new CocSampleSummary(sample);
                sampleMap.put(summary.getSampleTypeId(), summary);
            }
            // A later sample fills slot 1 only when it carries a service id and the row's slot is
            // still empty, so the first service found for a type wins: types A, A, B where only
            // the second A has service 1 give A a count of 2 and that second sample's service.
            if (sample.getServiceId1() != null && (summary.getService1() == null || summary.getService1().isEmpty())) {
                summary.setService1(sample.getService1());
                summary.setTurnaround1(sample.getTat1());
            }

            if (sample.getServiceId2() != null && (summary.getService2() == null || summary.getService2().isEmpty())) {
                summary.setService2(sample.getService2());
                summary.setTurnaround2(sample.getTat2());
            }

            summary.setCount(summary.getCount() + 1);
        }

        ArrayList<CocSampleSummary> out = new ArrayList<>(sampleMap.values());
        // Collections.sort is stable, so rows whose names compare equal, or whose comparison
        // throws (for example on a null sample type name), keep the HashMap's arbitrary order.
        Collections.sort(out, new Comparator<CocSampleSummary>() {

            @Override
            public int compare(CocSampleSummary lhs, CocSampleSummary rhs) {
                try {
                    return lhs.getSampleType().compareTo(rhs.getSampleType());
                } catch (Exception ex) {
                    return 0;
                }
            }
        });
        return out;
    }
}
