/*
 * Reuses the CreateStudioS5Activity step for blocs, supplying the storage key "bloc" and the
 * createBloc, updateBloc and editBloc endpoints.
 */
package com.dw.yzh.t_02_mail.team.create;

import com.z.api.util.ApiClient;

public class CreateBlocS3Activity extends CreateStudioS5Activity {

	@Override
	protected String getStorageKey() {
		return "bloc";
	}

	@Override
	protected String getCreateUrl() {
		return ApiClient.getUrl("createBloc");
	}

	@Override
	protected String getUpdateUrl() {
		return ApiClient.getUrl("updateBloc");
	}

	@Override
	protected String getEditUrl() {
		return ApiClient.getUrl("editBloc");
	}

}
