/*
 * Boots the Spring application, whose component scanning picks up the controller and service beans
 * under this package.
 */
package com.ixvonor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class HunanTvApplication {

	public static void main(String[] args) {
		SpringApplication.run(HunanTvApplication.class, args);
	}
}
