package cn.nr19.mbrowser.app.data.config.setup;

/*
    设置的模式取值 (由 MSetupUtils 实现)
*/
public interface MSetupMode {
}
