package cn.nr19.u.view_list.install;

/**
 * The adapter labels end as uninstall, up as upgrade and the rest as install.
 */
public enum InstallState {
        no,
        end,
        up,
        loading,
}
