package com.melsanor.app.business.login.entity
