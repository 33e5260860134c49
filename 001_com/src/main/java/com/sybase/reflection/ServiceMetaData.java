/*
 * Class metadata for a service, adding rpc and sms flags that default to false and an isService
 * override that always returns true; finishInit runs the parent's setup and returns the narrower
 * type for chaining.
 */
package com.sybase.reflection;

public class ServiceMetaData extends ClassMetaData {
  public ServiceMetaData(ModelMetaData metaModel) {
    super(metaModel);
  }

  public ServiceMetaData initRpc(boolean _rpc) {
    setRpc(_rpc);
    return this;
  }

  protected boolean __rpc;

  public boolean getRpc() { return __rpc; }

  public void setRpc(boolean _rpc) { __rpc = _rpc; }

  public ServiceMetaData initSms(boolean _sms) {
    setSms(_sms);
    return this;
  }

  protected boolean __sms;

  public boolean getSms() { return __sms; }

  public void setSms(boolean _sms) { __sms = _sms; }

  @Override
  public boolean isService() {
    return true;
  }

  @Override
  public ServiceMetaData finishInit() {
    super.finishInit();    return this;
  }
}
