package com.caltetro.unity;

import com.dorratia.DorratiaApplication;

/**
 * Adds nothing; all application behaviour comes from DorratiaApplication.
 */
public class ProjectApplication extends DorratiaApplication {
}
