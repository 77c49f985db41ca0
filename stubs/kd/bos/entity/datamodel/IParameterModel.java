// Stand-in of the kd.bos platform: the model of a parameter form.
package kd.bos.entity.datamodel;

public interface IParameterModel {
    String getParamCloudId();

    String getParamAppId();

    String getViewType();

    long getOrgId();

    long getAcctBookId();
}
